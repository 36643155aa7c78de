package com.torbedor.iReader.read.task;

/**
 * The "taskStatus" object of a chapter-end recommend-book task (type 36), read with fastjson; the
 * task keeps it as the server sends it.
 */
public class ReadGoldTaskStatus {
}
