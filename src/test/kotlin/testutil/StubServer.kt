package testutil

import java.io.File
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Starts the stand-in server (stubs/server.py) once for the test run, unless one already listens.
 */
object StubServer {
    @Volatile private var process: Process? = null

    @Synchronized
    fun start() {
        if (listening()) return
        val certs = System.getProperty("stub.certs") ?: "target/stub-certs"
        val started = ProcessBuilder("python3", File("stubs/server.py").absolutePath, "--certs", certs)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        process = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val ready = started.inputStream.bufferedReader().readLine()
        check(ready == "stub server ready") { "stub server did not start: $ready" }
    }

    /**
     * Stops the server this run started, to see the app offline.
     */
    @Synchronized
    fun stop() {
        process?.apply { destroy(); waitFor() }
        process = null
    }

    private fun listening() = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
        true
    } catch (e: Exception) {
        false
    }
}
