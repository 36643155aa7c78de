package com.torbedor.iReader.read.task;

/**
 * The reading page's side of the task loading (ReadTaskManager.loadTasks): the task logic pushes its
 * popups, counters and configs through the callbacks of ReadTaskView, under this name.
 */
public interface TaskUiListener extends ReadTaskView {
}
