package com.vellelor.cata.zyts.conditional

/**
 * 一个公共接口，提供一种方法来执行与原始数据关联的代码块。
 * 这个接口用作 whenTrue 和 whenFalse 构造的基础，以支持链式调用模式。
 */
interface ConditionalResult {
    /**
     * 执行指定的代码块，接收者为原始条件值。
     */
    infix fun orElse(elseBlock: Boolean.() -> Unit)
}
