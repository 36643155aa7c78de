package com.torbedor.iReader.networkDiagnose.task;

/**
 * The platform's AsyncTask, which the diagnosis tasks that run off the main thread build on.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
