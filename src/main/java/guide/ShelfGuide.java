package guide;

import com.torbedor.iReader.bookshelf.rec.bean.ShelfGuideData;

/**
 * The shelf's sign-in and clock-in guide, as the server answers it for the current account.
 */
public class ShelfGuide {

    /** Told the guide data (null when the server sent none), or that it could not be had. */
    public interface OnBookShelfGuideListener {
        void onSuccess(ShelfGuideData data);

        void onFail();
    }
}
