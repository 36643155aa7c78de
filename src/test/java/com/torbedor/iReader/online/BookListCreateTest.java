/*
 * Opens ActivityBookListCreater in create mode, optionally types a name, taps submit, and reads
 * the outcome from the shadow activity's started intents. The signed-in test relies on ServerTest
 * for the server and polls the main looper for up to ten seconds until the add-books intent
 * appears. The empty-name test idles once and expects only the null-input toast.
 */
package com.torbedor.iReader.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import testing.Backend;
import testing.ServerTest;

/**
 * Making a book list from a typed name: the server makes it for the signed-in user and the
 * add-books page of the new list opens; an empty name is refused before anything is sent.
 */
public class BookListCreateTest extends ServerTest {

    /**
     * setup() creates, starts and resumes the activity before any views are looked up. The
     * TYPE_CREATE extra selects the create flow.
     */
    private static ActivityBookListCreater openCreator() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBookListCreater.class);
        intent.putExtra(ActivityBookListCreater.CREATE_TYPE_KEY, ActivityBookListCreater.TYPE_CREATE);
        return Robolectric.buildActivity(ActivityBookListCreater.class, intent).setup().get();
    }

    @Test
    public void aTypedNameMakesAListAndOpensItsAddBooksPage() throws Exception {
        // A zero code means the sign-in succeeded before the creator opens.
        assertEquals(0, Backend.signIn("u1001", "reader-1001"));
        final ActivityBookListCreater creater = openCreator();
        ((EditText) creater.findViewById(R.id.book_list__create_manipulative__input_view)).setText("周末书单");
        creater.findViewById(R.id.book_list__create_manipulative__submit_view).performClick();

        AtomicReference<Intent> next = new AtomicReference<>();
        long end = System.currentTimeMillis() + 10000;
        // getNextStartedActivity removes the intent it returns, which is why the loop keeps it in
        // the reference once it is found.
        while (next.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next.set(shadowOf(creater).getNextStartedActivity());
            Thread.sleep(20);
        }
        Intent opened = next.get();
        assertEquals(ActivityBookListAddBook.class.getName(), opened.getComponent().getClassName());
        assertEquals("周末书单", opened.getStringExtra("BOOK_LIST_NAME"));
        // The seed lists are 501 and 502; the new one comes after them.
        assertTrue(opened.getIntExtra("BOOK_LIST_ID", 0) > 502);
        // After starting the add-books page, the creator finishes itself.
        assertTrue(creater.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefusedWithoutARequest() {
        ActivityBookListCreater creater = openCreator();
        // Nothing is typed and no one is signed in, so the name check alone decides what happens.
        creater.findViewById(R.id.book_list__create_manipulative__submit_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(APP.getString(R.string.book_list_general__input_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(creater).getNextStartedActivity());
    }
}
