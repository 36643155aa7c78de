/*
 * Checks the category picker. loadCategories gives five unselected items whose ORed category
 * values are 31. A CategoryRequest builds 31 until one category is set, then that category's
 * value. submitCategories with nothing picked calls back with type 0.
 */
package category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.torbedor.iReader.app.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The picker's five categories and the value it sends for a choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryTest {

    @Before
    public void setUp() {
        // APP is given the application context before CategoryManager or CategoryRequest is used.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fiveCategoriesNonePicked() {
        ArrayList<CategoryItem> items = CategoryManager.loadCategories();
        assertEquals(5, items.size());
        int bits = 0;
        for (CategoryItem item : items) {
            assertFalse(item.isSelected());
            bits |= item.getCategory();
        }
        // Together the five categories' values cover the five low bits, 31.
        assertEquals(31, bits);
    }

    @Test
    public void requestValueIsTheChoiceOrAll() {
        CategoryRequest request = new CategoryRequest();
        request.init();
        // With no choice set after init, the value sent is 31, all categories.
        assertEquals(31, request.buildValue());
        request.setCategory(2);
        assertEquals(2, request.buildValue());
    }

    @Test
    public void nothingPickedIsNotSent() {
        // Starts at -1, so the 0 asserted below can only come from the callback. As it is checked
        // right after submitCategories returns, that callback must run synchronously.
        final int[] type = {-1};
        CategoryManager.submitCategories(CategoryManager.loadCategories(), new http.HttpCallback() {
            @Override
            public void onHttpEvent(int t, Object obj) {
                type[0] = t;
            }
        });
        assertEquals(0, type[0]);
    }
}
