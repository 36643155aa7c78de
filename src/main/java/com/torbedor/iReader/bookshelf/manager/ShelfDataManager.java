package com.torbedor.iReader.bookshelf.manager;

public class ShelfDataManager {
}
