/*
 * A listener told when the connection goes online (1) or offline (2).
 */
package app.push;

public interface StateListener {
    public static final int STATE_ONLINE = 1;
    public static final int STATE_OFFLINE = 2;

    public void onStateChanged(int state);
}
