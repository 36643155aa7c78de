package com.vellelor.cata.zyts.conditional

/**
 * 一个类，支持通过 whenTrue 和 whenFalse 进行链式调用。
 * 此类不应手动实例化。
 */
class ExecutedElseResult(
    private val value: Boolean,
): ConditionalResult {

    /**
     * 执行指定的代码块，接收者为原始条件值。
     */
    override infix fun orElse(elseBlock: Boolean.() -> Unit) {
        // The receiver is the original condition: false after whenTrue, true after whenFalse.
        value.elseBlock()
    }

}
