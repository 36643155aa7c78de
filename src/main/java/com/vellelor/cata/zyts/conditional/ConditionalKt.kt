package com.vellelor.cata.zyts.conditional

/**
 * 返回一个包装结果，支持链式调用以执行与初始谓词值相关的代码。
 *
 * @param condition 用于确定条件结果的谓词。
 * @return _ConditionalResult_ 的实例，用于连接处理谓词另一分支的代码。
 *
 * 此函数旨在与 _ConditionalResult_ 的 `orElse` 方法结合使用，以提供一种处理谓词条件的 `true` 和 `false` 分支的方式。
 * 如果谓词为 `false`，则执行初始代码块，并且不调用 `orElse` 块。
 */
@Suppress("NOTHING_TO_INLINE")
inline fun whenFalse(
    condition: Boolean,
    falseBlock: Boolean.() -> Unit,
): ConditionalResult {
    // The false block runs here, and the returned result makes any chained orElse a no-op.
    return if (!condition) {
        condition.falseBlock()
        NoOpElseResult(condition)
    } else {
        // Only this result runs a chained orElse, with the condition (true) as receiver.
        ExecutedElseResult(condition)
    }
}

/**
 * 返回一个包装结果，支持链式调用以执行与初始谓词值相关的代码。
 *
 * @param condition 用于确定条件结果的谓词。
 * @return _ConditionalResult_ 的实例，用于连接处理谓词失败情况的代码。
 *
 * 此函数旨在与 _ConditionalResult_ 的 `orElse` 方法结合使用，以提供一种处理谓词条件的 `true` 和 `false` 分支的方式。
 * 如果谓词为 `true`，则执行初始代码块，并且不调用 `orElse` 块。
 */
@Suppress("NOTHING_TO_INLINE")
inline fun whenTrue(
    condition: Boolean,
    trueBlock: Boolean.() -> Unit,
): ConditionalResult {
    // Mirrors whenFalse: after the true block runs, orElse is ignored.
    return if (condition) {
        condition.trueBlock()
        NoOpElseResult(condition)
    } else {
        ExecutedElseResult(condition)
    }
}
