/*
 * Closed set of three singleton jump-out states: idle, active and done.
 */
package com.torbedor.iReader.read.ui.manager

sealed class JumpOutState {
    object JumpOutStateIdle : JumpOutState()
    object JumpOutStateActive : JumpOutState()
    object JumpOutStateDone : JumpOutState()
}
