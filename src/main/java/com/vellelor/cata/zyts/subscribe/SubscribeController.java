package com.vellelor.cata.zyts.subscribe;

import com.torbedor.iReader.bookshelf.item.BookRecord;
import com.vellelor.cata.zyts.bookshelf.callback.SubscribeCallback;

/** Turns the update reminder (追更提醒) of a book on or off; the callback gets the book id. */
public interface SubscribeController {

    void subscribe(BookRecord book, SubscribeCallback<Integer> callback);

    void unsubscribe(BookRecord book, SubscribeCallback<Integer> callback);
}
