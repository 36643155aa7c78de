/*
 * Holds one reading snapshot for a user: the book, chapter, page within the chapter, date and
 * reading duration, exposed through UserProfile's getters.
 */
package com.vellelor.cata.zyts.account

data class UserReadingInfo(
    private val userId: String,
    private val bookId: Int,
    private val chapterId: Int,
    private val currentChapterPage: Int,
    private val date: Long,
    private val readingDuration: Long
) : UserProfile {
    override fun getUserId() = userId
    override fun getBookId() = bookId
    override fun getChapterId() = chapterId
    override fun getCurrentChapterPage() = currentChapterPage
    override fun getDate() = date
    override fun getReadingDuration() = readingDuration
}
