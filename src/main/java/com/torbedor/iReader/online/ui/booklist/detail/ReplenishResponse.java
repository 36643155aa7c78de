package com.torbedor.iReader.online.ui.booklist.detail;

import java.util.ArrayList;

/**
 * One page of the books readers added to a list: start is the index of its first book, count how
 * many books there are from start on, list the page's books.
 */
public class ReplenishResponse {
    public int start;
    public int count;
    public ArrayList<BeanReplenishBook2> list;
}
