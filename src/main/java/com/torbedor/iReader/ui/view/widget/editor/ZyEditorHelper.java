package com.torbedor.iReader.ui.view.widget.editor;

public class ZyEditorHelper {
}
