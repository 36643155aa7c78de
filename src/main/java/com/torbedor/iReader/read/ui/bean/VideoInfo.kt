/*
 * Parcelable video URL and size, where horizontal is true when width is at least height, so square
 * or 0x0 counts.
 */
package com.torbedor.iReader.read.ui.bean

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoInfo(val url: String = "", val width: Int = 0, val height: Int = 0) : Parcelable {
    var horizontal : Boolean= width >= height
}
