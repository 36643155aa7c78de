/*
 * Adapts AsyncDiagnoseTask for parameterless work: subclasses implement compute, and any params
 * passed in are ignored.
 */
package com.torbedor.iReader.networkDiagnose.task;

public abstract class SimpleDiagnoseTask<T> extends AsyncDiagnoseTask<Object, Object, T> {
    protected abstract T compute() throws Exception;

    @Override
    protected T runInBackground(Object... params) throws Exception {
        return compute();
    }
}
