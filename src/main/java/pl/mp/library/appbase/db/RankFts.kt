package pl.mp.library.appbase.db

import timber.log.Timber
import kotlin.math.ln

class RankFts {
    companion object {
        /**
         * Okapi BM25 algorithm
         */
        fun okapi25(matchinfo: Array<Int>, column: Int, b: Double = 0.75, k1: Double = 1.2): Double {
            val phraseCount = matchinfo[0]
            val columnCount = matchinfo[1]

            val column_stats_offset = 2 + columnCount + 1
            val phrases_stats_offset = column_stats_offset + columnCount

            val totalRecords = matchinfo[2]    // Column 2 in matchinfo is the total record count.
            val column_record_count = matchinfo[column + 3].toDouble()                 // Column 3 is the number of non-null
            // records in the chosen column.
            val column_token_count = matchinfo[column_stats_offset + column].toDouble() // The number of tokens in the requested
            // column is at this location of matchinfo.

            var score = 0.0
            for (i in 0 until phraseCount) {
                // Phrase i in column c sits at phrases_stats_offset + (c + i * columnCount) * 3.
                // With 2 columns, phrase 1 in column 0 is at 7 + 6 = 13.
                val phraseOffset = phrases_stats_offset + (column + i * columnCount) * 3
                val phrase_hits = matchinfo[phraseOffset]

                // Falls back to a weight of 1 when the document count cannot be read
                val czesc1 = try {
                    val phrase_doc_with_hit = matchinfo[phraseOffset + 2].toDouble()
                    val przel = totalRecords - phrase_doc_with_hit + 0.5
                    val razem = phrase_doc_with_hit + 0.5
                    // With 10 records and 2 having hits, this is ln(8.5 / 2.5), about 1.22.
                    ln(przel / razem)
                } catch (e: Exception) {
                    Timber.w(e, "FTS exception")
                    1.0
                }

                // The final calculation is executed for each result of the phrase occurring in the column.
                val czesc2a = k1 + 1.0
                val czesc2b = 1.0 - b + b * (column_token_count / column_record_count)
                // With b at 0.75 and a length ratio of 1, czesc2b is 1, so 3 hits give 6.6 / 4.2,
                // about 1.57.
                val czesc2 = (phrase_hits * czesc2a) / (phrase_hits + (k1 * czesc2b))
                score += czesc1 * czesc2
            }
            return score
        }

        /**
         * Sums, for every phrase and column of the matchinfo array, the first of the three
         * per-column values divided by the second one.
         */
        fun rankFts3(matchInfo: Array<Int>): Double {
            val P_O = 0
            val C_O = 1

            var score = 0.0
            val nphrases = matchInfo[P_O]
            val ncol = matchInfo[C_O]

            for (phraseCount in 0 until nphrases) {
                // Unlike okapi25, phrase data starts right at index 2, with three values per
                // column. With 3 columns, phrase 1 in column 2 is at 2 + 9 + 6 = 17.
                val phraseCountOffset = 2 + phraseCount * ncol * 3
                for (colCount in 0 until ncol) {
                    val colCountOffset = colCount * 3
                    val evalct = matchInfo[phraseCountOffset + colCountOffset]
                    val match_c = matchInfo[phraseCountOffset + colCountOffset + 1] // total matches
                    // Skipping a zero second value avoids dividing by zero.
                    if (match_c > 0) {
                        score += evalct.toDouble() / match_c.toDouble()
                    }
                }
            }
            return score
        }

    }
}
