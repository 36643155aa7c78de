/*
 * Keeps per-book counts of ideas placed by percent, indexed by chapter id and then by the idea's
 * exact percent value. Each Counter holds a total and a private subtotal. The constructor loads
 * the counts from CloudAnnotationManager; add, delete and update then adjust them in memory, and
 * count sums them over a percent range. add creates missing entries, whereas delete and update
 * change only counters that already exist.
 */
package com.torbedor.iReader.idea.bean;

import android.annotation.SuppressLint;

import com.vellelor.cata.zyts.idea.CloudAnnotationManager;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.HashMap;
import java.util.Iterator;

public class PercentIdeaManager {
    private BookItem book;
    private HashMap<Integer, HashMap<Double, Counter>> counts;
    public static final int ACTION_ADD_ALL = 0;
    public static final int ACTION_REMOVE_PRIVATE = 1;
    public static final int ACTION_ADD_PRIVATE = 2;


    public PercentIdeaManager(BookItem book) {
        this.book = book;
        load();
    }

    public void delete(PercentIdeaBean idea) {
        if (counts == null) return;
        HashMap<Double, Counter> items = counts.get(idea.chapterId);
        if (items == null) return;
        // Looks up the counter by exact percent, so an idea decrements only the counter it was
        // added under.
        Counter total = items.get(idea.percent);
        if (total == null) return;
        // Counters are decremented with no lower bound.
        total.total--;
        if (idea.isPrivate()) {
            total.privateTotal--;
        }
    }

    @SuppressLint("UseSparseArrays")
    public void add(PercentIdeaBean idea) {
        if (counts == null) {
            counts = new HashMap<>();
        }
        HashMap<Double, Counter> items = counts.get(idea.chapterId);
        if (items == null) {
            items = new HashMap<>(); // key is percent
            counts.put(idea.chapterId, items);
        }
        Counter total = items.get(idea.percent);
        if (total == null) {
            total = new Counter();
            items.put(idea.percent, total);
        }
        total.total++;
        if (idea.isPrivate()) {
            total.privateTotal++;
        }
    }


    public void clear() {
        counts = null;
    }

    public void load() {
        counts = CloudAnnotationManager.getInstance().queryPercentIdeaMap(book.mID);
    }

    /**
     * Sums the counters whose percent lies in the inclusive range from start to end; note that end
     * comes before start in the parameter list. For example, with keys 0.1, 0.5 and 0.9, start 0.2
     * and end 0.6, only 0.5 is counted. start and end must be non-null, since the comparison
     * unboxes them.
     */
    public int count(int chapterId, Double end, Double start, boolean onlyPrivate) {
        if (counts == null) return 0;
        HashMap<Double, Counter> items = counts.get(chapterId);
        if (items == null) return 0;
        int count = 0;

        Iterator<Double> iterator = items.keySet().iterator();
        while (iterator.hasNext()) {
            Double percent = iterator.next();
            if (percent == null) continue;
            if (percent >= start && percent <= end) {
                Counter total = items.get(percent);
                if (total != null) {
                    count += onlyPrivate ? total.privateTotal : total.total;
                }
            }
        }
        return count;
    }

    /**
     * ACTION_ADD_ALL does what add does to an existing counter. The other two actions change only
     * the private subtotal, and any other value changes nothing.
     */
    public void update(PercentIdeaBean idea, int ACTION) {
        if (counts == null) return;
        HashMap<Double, Counter> items = counts.get(idea.chapterId);
        if (items == null) return;
        Counter total = items.get(idea.percent);
        if (total == null) return;
        switch (ACTION) {
            case ACTION_ADD_ALL:
                total.total++;
                if (idea.isPrivate()) {
                    total.privateTotal++;
                }
                break;
            case ACTION_REMOVE_PRIVATE:
                total.privateTotal--;
                break;
            case ACTION_ADD_PRIVATE:
                total.privateTotal++;
                break;
        }
    }


    public static class Counter {
        public int total;
        public int privateTotal;
    }
}
