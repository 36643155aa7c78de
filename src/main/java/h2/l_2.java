package h2;

import com.google.zxing.ResultPoint;

/**
 * A point found in a scanned image (ZXing's ResultPoint), under the short names the scanner
 * calls: c() is x, d() is y.
 */
public class l_2 extends ResultPoint {

    public l_2(float x, float y) {
        super(x, y);
    }

    public float c() {
        return getX();
    }

    public float d() {
        return getY();
    }
}
