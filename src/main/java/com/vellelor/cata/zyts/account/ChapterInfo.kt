/*
 * Holds one chapter's recommendation flag for a user, book and date, read through the LoginState
 * getters that RecommendDatabase.insertRecord uses.
 */
package com.vellelor.cata.zyts.account

data class ChapterInfo(
    private val userId: String,
    private val bookId: Int,
    private val chapterId: Int,
    private val date: Long,
    private val isRecommended: Boolean
) : LoginState {
    override fun getUserId() = userId
    override fun getBookId() = bookId
    override fun getChapterId() = chapterId
    override fun getDate() = date
    override fun isRecommended() = isRecommended
}
