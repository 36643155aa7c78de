package cartoon5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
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
 * manager hands its zoom level to the pages' images only once it has a container.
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

    @Test
    public void zoomLevelReachesThePagesOnlyThroughAContainer() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        CartoonPageView page = new CartoonPageView(RuntimeEnvironment.getApplication());
        container.addView(page);
        container.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 120, 200);
        page.setPageBitmap(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        ZoomImageView image = page.findViewById(R.id.cartoon_viewpager_item_iv);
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
}
