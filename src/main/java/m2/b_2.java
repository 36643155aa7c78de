package m2;

import com.google.zxing.common.BitMatrix;

/**
 * A black-and-white image as bits (ZXing's BitMatrix), under the short names the scanner calls:
 * f(x, y) whether the pixel is black, i() the height, m() the width, p() turns it by 180 degrees.
 */
public class b_2 implements Cloneable {

    public BitMatrix matrix;

    public b_2(BitMatrix matrix) {
        this.matrix = matrix;
    }

    public boolean f(int x, int y) {
        return matrix.get(x, y);
    }

    public int i() {
        return matrix.getHeight();
    }

    public int m() {
        return matrix.getWidth();
    }

    public void p() {
        matrix.rotate180();
    }

    @Override
    public b_2 clone() {
        return new b_2(matrix.clone());
    }
}
