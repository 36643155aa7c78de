package category;

/**
 * One reading category a new user can pick: its bit (SelectCategoryOldFragment's CATEGORY_*), its
 * name and whether it is picked.
 */
public class CategoryItem {

    private final int category;
    private final String name;
    private boolean selected;

    public CategoryItem(int category, String name) {
        this.category = category;
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
