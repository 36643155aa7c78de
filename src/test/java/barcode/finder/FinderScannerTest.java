/*
 * Runs FinderScanner.detect on a PDF417 image drawn by the ZXing writer and on a nearly blank one.
 * image turns a BitMatrix into a BinaryBitmap by writing set modules as luminance 0 and clear ones
 * as 255, then binarising with HybridBinarizer, and detect returns one corner array per code
 * found.
 */
package barcode.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Test;

/**
 * The scanner finds the start and stop patterns of a PDF417 code, and none on a blank image.
 */
public class FinderScannerTest {

    private static BinaryBitmap image(BitMatrix m) {
        int w = m.getWidth();
        int h = m.getHeight();
        byte[] lum = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Set bits become dark pixels, so the binariser reads them back as set.
                lum[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(lum, w, h, 0, 0, w, h, false)));
    }

    @Test
    public void findsTheCornersOfAPdf417Code() throws Exception {
        BitMatrix code = new PDF417Writer().encode("hello pdf417 scanner", BarcodeFormat.PDF_417, 400, 200);
        DetectionResult result = FinderScanner.detect(image(code), null, false);

        // One code gives exactly one corner array, and every corner must be found.
        assertEquals(1, result.getPoints().size());
        ResultPoint[] corners = result.getPoints().get(0);
        for (ResultPoint p : corners) {
            assertNotNull(p);
        }
        // start pattern left of the stop pattern, top rows above bottom rows
        assertTrue(corners[0].getX() < corners[2].getX());
        assertTrue(corners[0].getY() < corners[1].getY());
        assertTrue(corners[4].getX() > corners[0].getX() && corners[4].getX() < corners[6].getX());
    }

    @Test
    public void findsNothingOnABlankImage() throws Exception {
        BitMatrix blank = new BitMatrix(200, 100);
        // A single set pixel keeps the image from being all white yet is too small to match any
        // pattern, so the list is empty.
        blank.setRegion(0, 0, 1, 1);
        DetectionResult result = FinderScanner.detect(image(blank), null, true);
        assertTrue(result.getPoints().isEmpty());
    }
}
