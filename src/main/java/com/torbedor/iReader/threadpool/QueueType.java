package com.torbedor.iReader.threadpool;

/**
 * Order in which a pool's queued tasks run: first in first out, or last in first out.
 */
public enum QueueType {
    FIFO, LIFO
}
