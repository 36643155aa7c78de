/*
 * Receives text submitted from the idea dialog and passes it, with the book, chapter, price and
 * order data stored on XiangfaDialogTask, to owner.submitIdea. It then updates the search keyword,
 * logs a cpl_xiangfa event and tells IdeaSettingsManager an idea was published.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.read.ui.manager.IdeaSettingsManager;

class BookBrowserFragment$XiangfaDialogTask$XiangfaListener implements IdeaDialog.IdeaSubmitListener {
    final BookBrowserFragment$XiangfaDialogTask task;

    BookBrowserFragment$XiangfaDialogTask$XiangfaListener(BookBrowserFragment$XiangfaDialogTask xiangfaDialogTask) {
        this.task = xiangfaDialogTask;
    }

    @Override
    public void onSubmit(String text, String summary, boolean onlyMe) {
        this.task.owner.submitIdea(text, this.task.bookId, this.task.chapterId,
                this.task.type, this.task.name, this.task.price, this.task.order,
                summary, onlyMe);
        this.task.owner.setSearchKeyword(text, summary, onlyMe);

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", task.owner.getBookIdString());
        map.put("cid", String.valueOf(task.owner.getCurrentChapterId()));
        // hasNoSearchKeyword is read after setSearchKeyword, so the type follows the state that
        // call left: true gives shuzhai, false gives xiangfa.
        boolean hasNoSearchKeyword = task.owner.hasNoSearchKeyword;
        String typeVal = hasNoSearchKeyword ? "shuzhai" : "xiangfa";
        map.put("type", typeVal);
        // The scope is private when the submitter chose onlyMe, otherwise all.
        map.put("scope", onlyMe ? "private" : "all");
        BEvent.event("cpl_xiangfa", map);

        IdeaSettingsManager.getInstance().onIdeaPublished();
    }
}
