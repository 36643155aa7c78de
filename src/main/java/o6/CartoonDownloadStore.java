package o6;

import com.torbedor.iReader.cartoon.download.DownloadStore;

/**
 * The records of downloaded cartoon chapters under the name the chapter download (CartoonPaintTasker)
 * uses; they are the reader's DownloadStore.
 */
public class CartoonDownloadStore extends DownloadStore {
}
