/*
 * A Robolectric test that binds a CartoonSaleView first to a chapter offer and then to a book
 * offer, and checks the price labels it shows. It reads the labels by walking the whole view tree.
 * It then clicks the book price label's container and checks that the listener records a buy. The
 * collect and texts helpers flatten every TextView into one string, which the assertions search.
 */
package com.torbedor.iReader.cartoon.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.SaleInfo;
import com.vellelor.cata.zyts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay prompt of a cartoon chapter: what it offers for the chapter or the whole book, and that
 * reading on goes through its buttons (the purchase check stays with the listener).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartoonSaleViewTest {

    /**
     * Depth-first, pre-order walk: a view is added before its children, so labels come out in
     * layout order, and every descendant of a ViewGroup is visited.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Each label is followed by '|', so a contains check such as "30" plus the price label can
     * only match inside a single TextView, never across two neighbouring ones.
     */
    private static String texts(View v) {
        List<TextView> all = new ArrayList<>();
        collect(v, all);
        StringBuilder sb = new StringBuilder();
        for (TextView t : all) {
            sb.append(t.getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void offersTheChapterOrTheBookAndHandsTheBuyToTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        APP.onApplicationAttachBaseContext(app);
        CartoonSaleView view = new CartoonSaleView(app);
        final List<String> clicks = new ArrayList<>();
        SaleInfo chapter = new SaleInfo();
        chapter.title = "第3话";
        chapter.price = 30;
        // Type 1 is expected to show the chapter's title, the current-price label and the fee-page
        // label. Type 10, bound below, is expected to show the total-price label.
        chapter.type = 1;
        view.bindWithListener(new CartoonSaleView.SaleListener() {
            @Override
            public void onVideoClick() {
                clicks.add("video");
            }

            @Override
            public void onBuyClick() {
                clicks.add("buy");
            }
        }, chapter);
        // The joined text is passed as the failure message, so a failing check prints everything
        // the view showed.
        String shown = texts(view);
        assertTrue(shown, shown.contains("第3话"));
        assertTrue(shown, shown.contains("30" + app.getString(R.string.cartoon_fee_current_price)));
        assertTrue(shown, shown.contains(app.getString(R.string.cartoon_fee_page)));

        SaleInfo book = new SaleInfo();
        book.price = 500;
        book.type = 10;
        // bindData replaces only the offer: the listener given to bindWithListener is still the
        // one that receives the click at the end.
        view.bindData(book);
        assertTrue(texts(view).contains("500" + app.getString(R.string.cartoon_fee_total_price)));

        // nothing is read on without going through the buttons
        assertEquals(0, clicks.size());
        List<TextView> all = new ArrayList<>();
        collect(view, all);
        for (TextView t : all) {
            // The book's label is the one starting with "500". The click goes to its parent, the
            // container the test expects to carry the buy action.
            if (t.getText().toString().startsWith("500")) {
                ((View) t.getParent()).performClick();
            }
        }
        // The first recorded click must be "buy". get(0) throws if the click reached no listener.
        assertEquals("buy", clicks.get(0));
    }
}
