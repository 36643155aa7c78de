package com.vellelor.cata.zyts.account

/**
 * One user's position and time spent in a chapter of a book.
 */
data class UserReadingInfo(
    override val userId: String,
    override val bookId: Int,
    override val chapterId: Int,
    override val currentChapterPage: Int,
    override val date: Long,
    override val readingDuration: Long
) : UserProfile
