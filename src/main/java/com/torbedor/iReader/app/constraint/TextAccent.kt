/*
 * Text accent role with no overrides, so every shade is transparent.
 */
package com.torbedor.iReader.app.constraint

private object TextAccent : ConstraintColorImpl()
