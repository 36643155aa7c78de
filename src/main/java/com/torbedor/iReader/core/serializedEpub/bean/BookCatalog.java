package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The catalog part of a cloud book's info (JSON, read with fastjson in
 * AlreBexHelper.parseBookInfo): how the book is downloaded (downloadType 1: by chapters), its
 * book type (1: subscribed serial), its resource type and, for a book made from a resource, the
 * resource's name, id and version (passed on to the download).
 */
public class BookCatalog {
    public int downloadType;
    public int bookType;
    public int type;
    public CatalogResInfo catalogResInfo;

    public static class CatalogResInfo {
        public String resourceName;
        public int resourceId;
        public int resourceVersion;
    }
}
