package dialog;

/**
 * A dialog shown over the shelf and registered with ShelfDialogManager. getDialogType says which
 * prompt it is: 1 read time, 2 local book, 3 read history.
 */
public interface ShelfDialog {

    int getDialogType();

    boolean isShowing();

    void dismiss();
}
