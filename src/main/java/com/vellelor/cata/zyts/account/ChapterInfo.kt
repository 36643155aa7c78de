package com.vellelor.cata.zyts.account

/**
 * One chapter's recommendation flag for a user; date is epoch milliseconds.
 */
data class ChapterInfo(
    override val userId: String,
    override val bookId: Int,
    override val chapterId: Int,
    override val date: Long,
    override val isRecommended: Boolean
) : LoginState
