package com.torbedor.iReader.idea.bean;

/**
 * Gives implementers one method that reports an integer UI type.
 */
public interface UiTyped {
    int getUIType();
}
