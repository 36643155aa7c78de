package com.torbedor.iReader.bookshelf.ui;

/**
 * Mode of the shelf screen: browsing, editing by selection, or editing by dragging books.
 */
public enum ShelfMode {
    Normal,
    Edit_Normal,
    Eidt_Drag
}
