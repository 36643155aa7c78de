package o6;

import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

import j7.CartoonPaths;

/**
 * Unpacks a downloaded cartoon chapter: the page images of its .paint archive (read through the
 * cartoon page core) go to the chapter's folder (CartoonPaths.getEpubPath), one file per page named
 * by its 0-based index. The pages are written to a temporary folder that takes the folder's name
 * once all are written, so the folder is there only when whole. Runs on a thread of its own.
 */
public class EpubDecompressTask {

    /** Told when the chapter is unpacked (its folder) or could not be. */
    public static class Callback {
        public void onFinish(String epubPath) {
        }

        public void onError(String paintPath) {
        }
    }

    private final String bookId;
    private final int paintId;
    private final boolean deletePaint;
    private final Callback callback;

    /** deletePaint: the archive is deleted once unpacked. */
    public EpubDecompressTask(String bookId, int paintId, boolean deletePaint, Callback callback) {
        this.bookId = bookId;
        this.paintId = paintId;
        this.deletePaint = deletePaint;
        this.callback = callback;
    }

    public void execute() {
        new Thread(this::run, "cartoon-unpack").start();
    }

    void run() {
        String paintPath = PATH.getPaintPath(bookId, String.valueOf(paintId));
        String epubPath = CartoonPaths.getEpubPath(Integer.parseInt(bookId), paintId);
        cartcore cart = cartcore.openCart(paintPath);
        if (cart == null || cart.getPageCount() == 0) {
            if (cart != null) {
                cart.closeCart();
            }
            callback.onError(paintPath);
            return;
        }
        String tmp = epubPath.substring(0, epubPath.length() - 1) + ".tmp/";
        FILE.deleteDirectory(new File(tmp));
        boolean ok = true;
        for (int i = 0; i < cart.getPageCount() && ok; i++) {
            ok = FILE.writeFile(cart.getPageData(i), tmp + i);
        }
        cart.closeCart();
        if (!ok || !new File(tmp).renameTo(new File(epubPath))) {
            LOG.E("EpubDecompress", "unpack failed: " + paintPath);
            FILE.deleteDirectory(new File(tmp));
            callback.onError(paintPath);
            return;
        }
        if (deletePaint) {
            FILE.delete(paintPath);
        }
        callback.onFinish(epubPath);
    }
}
