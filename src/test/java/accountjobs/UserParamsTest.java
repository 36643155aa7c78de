package accountjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import category.CategoryItem;
import category.CategoryManager;
import testing.Backend;
import testing.ServerTest;

/**
 * URL.appendURLParam names the signed-in user (usr): the first-launch category choice, which
 * carries no user of its own, reaches the server as that user's.
 */
public class UserParamsTest extends ServerTest {

    @Test
    public void theCategoryChoiceIsStoredForTheSignedInUser() throws Exception {
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        ArrayList<CategoryItem> items = CategoryManager.loadCategories();
        items.get(0).setSelected(true);
        items.get(2).setSelected(true);
        AtomicReference<String> answer = new AtomicReference<>();
        CategoryManager.submitCategories(items, (type, data) -> answer.set(type + " " + data));
        String reply = Backend.await(answer);
        assertTrue(reply, reply.startsWith("5 ") && reply.contains("\"code\":0") && reply.contains("\"category\":\"1,4\""));
    }
}
