package com.torbedor.iReader.ui.window;

/** Told by TransformDialogToPendantDialog just before it goes away (hasAnim: it flies to the pendant). */
public interface ITransformDialogDismiss {
    void beforeDismiss(boolean hasAnim);
}
