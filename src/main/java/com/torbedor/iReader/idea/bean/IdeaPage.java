package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;

/** One page of a paragraph's ideas, with the total number of ideas on the paragraph. */
public class IdeaPage {
    private int totalCount;
    private ArrayList<IdeaItem2> ideas;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<IdeaItem2> getIdeas() {
        return ideas;
    }

    public void setIdeas(ArrayList<IdeaItem2> ideas) {
        this.ideas = ideas;
    }
}
