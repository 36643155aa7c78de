/*
 * Declares a single-method contract for aborting an operation.
 */
package httpchannel;

public interface Cancellable {
    void cancel();
}
