package com.torbedor.iReader.read.task;

/**
 * The "extension" object of a chapter-end recommend-book task (type 36), read with fastjson; the task
 * keeps it as the server sends it.
 */
public class ReadGoldTaskExtension {
}
