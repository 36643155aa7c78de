/*
 * Formats counts for display and reads the bookId query parameter from a BookSummary url, giving
 * null when the url is null or empty.
 */
package com.vellelor.cata.zyts.booklist

import android.net.Uri
import java.text.DecimalFormat

class RecommendFormatter {
    companion object {

    fun formatCount(count: Int): String = when {
        count >= 10000 -> String.format("%d", count / 10000) + "万"
        count >= 10 -> "$count"
        else -> "少于10" // 少于10
    }

        fun formatReaderCount(count: Int): String = when {
            count <= 9999 -> "${count}人在读"
            // From 10000 to 100000 one decimal is kept, so 15000 gives 1.5万人在读; above that the
            // remainder is dropped, so 250000 gives 25万人在读.
            count <= 100000 -> "${DecimalFormat("0.0").format(count / 10000.0)}万人在读"
            else -> "${count / 10000}万人在读"
        }

        fun BookSummary.getBookId(): String? {
            return if (url.isNullOrEmpty()) {
                null
            } else {
                Uri.parse(url)?.getQueryParameter("bookId")
            }
        }
    }
}
