/*
 * Orders PlayTasker instances by ascending weight and hands out increasing values from a static
 * counter shared by all instances.
 */
package com.torbedor.iReader.voice.media;

import java.util.Comparator;

/**
 * 队列优先比较类
 */
public class WeightComparator<I> implements Comparator<PlayTasker> {
    /**
     * 优先级叠加计数值
     */
    private static int idCounter = 1;

    /**
     * 返回叠加优先级
     */
    static public int nextId() {
        // The counter starts at 1 and is incremented first, so the first call returns 2.
        return ++idCounter;
    }

    /**
     * 按权重升序比较
     */
    @Override
    public int compare(PlayTasker obj1, PlayTasker obj2) {
        return obj1.getWeight() - obj2.getWeight();
    }
}
