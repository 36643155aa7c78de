/*
 * Starts itself in its constructor and runs the given cache's flush off the caller's thread.
 */
package com.vellelor.cata.zyts.logupload;

public class UploadThread extends Thread {
	private FileCache task;

	public UploadThread(FileCache job) {
		task = job;
		start();
	}

	@Override
	public void run() {
		if (task != null)
			task.flush();
	}
}
