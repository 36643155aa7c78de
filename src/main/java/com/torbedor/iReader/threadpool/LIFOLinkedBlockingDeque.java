package com.torbedor.iReader.threadpool;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A blocking deque used as a pool's work queue that runs the newest task first: tasks are added
 * at the head, and taken from the head.
 */
public class LIFOLinkedBlockingDeque<E> extends LinkedBlockingDeque<E> {

    @Override
    public boolean offer(E e) {
        return super.offerFirst(e);
    }

    @Override
    public boolean add(E e) {
        super.addFirst(e);
        return true;
    }

    @Override
    public void put(E e) throws InterruptedException {
        super.putFirst(e);
    }
}
