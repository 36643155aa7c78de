package cartoon5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.cartoonpaging.CartoonPageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the reader's pages rest on: a page that failed to load shows its retry state, and a tap
 * on it reloads a free chapter by its id but sends a paid page's tag to the pay path; the page
 * manager hands its zoom level to the pages' images only once it has a container; two fingers
 * spread on a page zoom its image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IreaderApplication.class)
public class CartoonPageRulesTest {

    @Test
    public void retryTapTakesTheFreeOrThePaidPath() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        CartoonPageView page = new CartoonPageView(RuntimeEnvironment.getApplication());
        final List<Object> calls = new ArrayList<>();
        page.setChapterListener(new CartoonPageView.ChapterListener() {
            @Override
            public void onChapterPay(CartoonPaintHead.ChapterTag tag) {
                calls.add(tag);
            }

            @Override
            public void onChapterFree(int chapterId) {
                calls.add(chapterId);
            }
        });
        page.setChapterId(4);
        page.setPageBitmap(null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cartoon_page_loading_layout).getVisibility());
        page.clickRefresh();
        assertEquals(4, calls.get(0));

        CartoonPaintHead.ChapterTag paid = new CartoonPaintHead.ChapterTag();
        paid.feeType = 1;
        page.setTag(R.id.tag_key, paid);
        page.clickRefresh();
        assertSame(paid, calls.get(1));
        assertNull(page.getPageBitmap());
    }

    @Test
    public void retryTapShowsTheSpinnerWhileTheChapterLoads() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        CartoonPageView page = new CartoonPageView(RuntimeEnvironment.getApplication());
        page.setChapterListener(new CartoonPageView.ChapterListener() {
            @Override
            public void onChapterPay(CartoonPaintHead.ChapterTag tag) {
            }

            @Override
            public void onChapterFree(int chapterId) {
            }
        });
        page.setPageBitmap(null);
        page.clickRefresh();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cartoon_progress).getVisibility());
    }

    private static float scaleOf(ZoomImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[android.graphics.Matrix.MSCALE_X];
    }

    /** A page in container, laid out at w x h and showing a 60 x 80 picture: its image view. */
    private static ZoomImageView pageImage(FrameLayout container, int w, int h) {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        CartoonPageView page = new CartoonPageView(RuntimeEnvironment.getApplication());
        container.addView(page);
        container.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, w, h);
        page.setPageBitmap(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        return page.findViewById(R.id.cartoon_viewpager_item_iv);
    }

    @Test
    public void zoomLevelReachesThePagesOnlyThroughAContainer() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        ZoomImageView image = pageImage(container, 120, 200);
        assertEquals(2f, scaleOf(image), 0.001f);

        CartoonPageManager manager = new CartoonPageManager();
        manager.setZoomLevel(2);
        assertEquals(2f, scaleOf(image), 0.001f);
        manager.setContainer(container);
        manager.setZoomLevel(2);
        // The page is fitted to the width (x2) and each level adds a quarter: x2 x 1.5.
        assertEquals(3f, scaleOf(image), 0.001f);
        manager.release(null, null);
    }

    /** A touch of fingers at (x, y) pairs, as the screen sends it. */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void twoFingersSpreadOnAPageZoomItsImage() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        ZoomImageView image = pageImage(container, 480, 800);
        assertEquals(8f, scaleOf(image), 0.001f);

        // the first finger goes down, then a second, and the two move apart
        container.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 140, 300));
        container.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 300, 340, 300));
        for (int step = 1; step <= 5; step++) {
            container.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140 - 20 * step, 300, 340 + 20 * step, 300));
        }
        assertTrue("zoomed: " + scaleOf(image), scaleOf(image) > 8f);
    }
}
