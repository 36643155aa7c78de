package com.torbedor.iReader.bookshelf.item;

/**
 * The serial books of one list of the update-reminder page (追更提醒管理), loaded so far: a
 * BookPageResult whose page is the last one loaded.
 */
public class SubscribeBook extends BookPageResult {
}
