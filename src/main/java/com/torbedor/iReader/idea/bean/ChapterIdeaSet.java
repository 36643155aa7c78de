package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ideas of a book's chapters as one answer holds them: which chapters have counts and ideas,
 * each chapter's idea count per paragraph, and the ideas themselves.
 */
public class ChapterIdeaSet {
    private final TreeSet<Integer> countedChapters = new TreeSet<>();
    private final TreeSet<Integer> ideaChapters = new TreeSet<>();
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> chapterCounts;
    private ArrayList<ChapterIdeaItem> ideas;

    public void addChapterCount(int chapterId) {
        countedChapters.add(chapterId);
    }

    public void addChapterIdeas(int chapterId) {
        ideaChapters.add(chapterId);
    }

    public void setChapterCounts(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> chapterCounts) {
        this.chapterCounts = chapterCounts;
    }

    public void setIdeas(ArrayList<ChapterIdeaItem> ideas) {
        this.ideas = ideas;
    }
}
