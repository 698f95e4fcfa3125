package pl.mp.library.appbase.legacy

import java.nio.ByteBuffer

object Tools {
    /**
     * Reads the field at offset[0] of a sign-in server answer: a 4-byte big-endian length, then that
     * many bytes. Moves offset[0] past it; null when no whole field is left.
     */
    fun getField(data: ByteArray, offset: IntArray): ByteArray? {
        val start = offset[0] + 4
        if (start > data.size) return null
        val length = ByteBuffer.wrap(data, offset[0], 4).int
        if (length < 0 || start + length > data.size) return null
        offset[0] = start + length
        return data.copyOfRange(start, start + length)
    }
}
