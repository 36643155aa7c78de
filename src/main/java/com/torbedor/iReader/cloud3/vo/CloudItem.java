package com.torbedor.iReader.cloud3.vo;

/**
 * An item of the cloud shelf lists: whether it is picked in edit mode, and whether the book is
 * already on the local shelf.
 */
public class CloudItem {

    public boolean mSelect;
    public boolean mIsInBookShelf;
}
