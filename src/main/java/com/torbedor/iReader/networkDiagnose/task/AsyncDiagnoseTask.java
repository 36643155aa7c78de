/*
 * Wraps the AsyncTask lifecycle hooks so subclasses implement exception-throwing variants:
 * runInBackground, onPrepare, onProgress and deliverResult. Each final hook catches and logs
 * anything thrown, so no failure escapes the lifecycle. An exception from the background work is
 * stored and later passed to deliverResult along with a null result.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.util.Log;

public abstract class AsyncDiagnoseTask<Param, Progress, Result> extends AsyncTask<Param, Progress, Result> {
    private static final String TAG = "jBjjNjN";
    /**
     * Set only when runInBackground throws, and handed to deliverResult in onPostExecute, where
     * the result is then null.
     */
    private Exception error;
    protected Listener listener;

    protected abstract Result runInBackground(Param... params) throws Exception;

    @Override
    protected final Result doInBackground(Param... params) {
        try {
            return runInBackground(params);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground]:: ", e);
            this.error = e;
            return null;
        }
    }

    protected void onPrepare() throws Exception {
    }

    @Override
    protected final void onPreExecute() {
        try {
            onPrepare();
        } catch (Exception e) {
            Log.e(TAG, "[onPreExecute]:: ", e);
        }
    }

    protected void onProgress(Progress... values) throws Exception {
    }

    @Override
    protected final void onProgressUpdate(Progress... values) {
        try {
            onProgress(values);
        } catch (Exception e) {
            Log.e(TAG, "[onProgressUpdate]:: ", e);
        }
    }

    /**
     * The default delivery ignores both arguments and only notifies the listener; overrides can
     * inspect the result or the stored error.
     */
    protected void deliverResult(Result result, Exception exception) throws Exception {
        if (this.listener != null) {
            this.listener.onFinish();
        }
    }

    /**
     * Cancellation reports onCancel, while normal completion reports onFinish through
     * deliverResult.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        try {
            deliverResult(result, this.error);
        } catch (Exception e) {
            Log.e(TAG, "[onPostExecute]:: ", e);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onCancel();

        void onFinish();
    }
}
