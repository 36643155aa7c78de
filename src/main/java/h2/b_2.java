package h2;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;

/**
 * An image to scan, turned to black and white (ZXing's BinaryBitmap); b() is its black-and-white
 * matrix.
 */
public class b_2 {

    public final BinaryBitmap bitmap;

    public b_2(BinaryBitmap bitmap) {
        this.bitmap = bitmap;
    }

    public m2.b_2 b() throws NotFoundException {
        return new m2.b_2(bitmap.getBlackMatrix());
    }
}
