package com.torbedor.iReader.online.data;

/**
 * One entry of a mixed search result (a book of the store, or a book's detail).
 */
public class ContentAdapterItem {
}
