package com.vellelor.cata.zyts.conditional

/**
 * 一个类，支持通过 whenTrue 和 whenFalse 进行链式调用。
 * 此类不应手动实例化。
 */
class NoOpElseResult(
    private val value: Boolean,
): ConditionalResult {

    /**
     * 忽略指定的代码块，因为它不需要执行。
     */
    override infix fun orElse(elseBlock: Boolean.() -> Unit) {
        // 不执行任何操作，静默忽略传递进来的 elseBlock。
    }

}
