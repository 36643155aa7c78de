/*
 * Pairs a book name with an array of page offsets.
 */
package com.torbedor.iReader.read.Book;

public class BookPageInfo {
	public String bookName;
	public int[] pageOffsets;
}
