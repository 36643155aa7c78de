package category;

/**
 * The preference value the picker sends (message 920020): the chosen categories' bits, or all of
 * them (31) when none is chosen.
 */
public class CategoryRequest {

    public static final int ALL = 1 | 2 | 4 | 8 | 16;

    private int category;

    /** Starts with nothing chosen. */
    public void init() {
        category = 0;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    public Object buildValue() {
        return category > 0 ? category : ALL;
    }
}
