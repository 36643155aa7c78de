/*
 * Reports whether an operation succeeded (onSuccess) or failed (onFail).
 */
package app.reader;

public interface ResultCallback {
    void onSuccess();
    void onFail();
}
