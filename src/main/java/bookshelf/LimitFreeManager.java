package bookshelf;

import com.torbedor.iReader.freebook.bean.FreeBookDbBean;

import db.FreeBookDao;

/**
 * Whether a book is free for a limited time (限免), as the reader last stored its free state
 * (FreeBookDao).
 */
public class LimitFreeManager {
    private static final LimitFreeManager INSTANCE = new LimitFreeManager();

    public static LimitFreeManager getInstance() {
        return INSTANCE;
    }

    /** bookId: the book's numeric id; any other text is not limit-free. */
    public boolean isLimitFree(String bookId) {
        int id;
        try {
            id = Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            return false;
        }
        FreeBookDbBean bean = FreeBookDao.getInstance().query(id);
        return bean != null && bean.isTimeFree();
    }
}
