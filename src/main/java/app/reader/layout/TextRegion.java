package app.reader.layout;

import android.graphics.Region;

public class TextRegion {
    public static final int KIND_FIRST = 0;
    public static final int KIND_SECOND = 1;
    /**
     * Holds KIND_FIRST or KIND_SECOND.
     */
    public int kind;
    public Region region;
}
