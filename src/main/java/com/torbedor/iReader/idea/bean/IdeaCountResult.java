package com.torbedor.iReader.idea.bean;

import java.util.ArrayList;
import java.util.HashMap;

/** The idea counts of one chapter: the total, and the public ideas of each paragraph. */
public class IdeaCountResult {
    private int total;
    private HashMap<Double, ArrayList<IdeaItem2>> countMap;

    public int getTotal() {
        return total;
    }

    public HashMap<Double, ArrayList<IdeaItem2>> getCountMap() {
        return countMap;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCountMap(HashMap<Double, ArrayList<IdeaItem2>> countMap) {
        this.countMap = countMap;
    }
}
