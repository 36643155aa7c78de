package cartoon5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.iReader.cartoon.danmu.model.DanmuRenderer;

import org.junit.Test;

import java.util.List;

import testing.Backend;
import testing.ServerTest;

/**
 * A page's bullet comments: switched on, the page (ChapterTag) fetches them from the server; an
 * author's comment is shown behind the author's name and on a background, a reader's plain; the
 * renderer measures and draws them. Switched off, they are dropped.
 */
public class CartoonDanmuTest extends ServerTest {

    @Test
    public void pageCommentsAreFetchedFormattedAndDrawn() throws Exception {
        CartoonPaintHead.ChapterTag page = new CartoonPaintHead.ChapterTag();
        page.bookId = "9001";
        page.paintId = 1;
        page.index = 0;
        page.setDanmuOpened(true);
        Backend.idleUntil(() -> page.getDanmus() != null);
        List<Danmu> danmus = page.getDanmus();
        assertEquals(2, danmus.size());

        Danmu reader = danmus.get(0).getType() == Danmu.TYPE_NORMAL ? danmus.get(0) : danmus.get(1);
        Danmu author = reader == danmus.get(0) ? danmus.get(1) : danmus.get(0);
        assertEquals("好可爱", reader.getContent().toString());
        assertNull(reader.getBackground());
        assertEquals(":" + Danmu.AUTHOR + "阿青：下一话见", author.getContent().toString());
        assertNotNull(author.getBackground());

        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        for (Danmu d : danmus) {
            DanmuRenderer renderer = new DanmuRenderer(d);
            renderer.setPosition(10, 20);
            renderer.measure();
            assertTrue(renderer.getWidth() > 0);
            assertEquals(10 + renderer.getWidth(), renderer.getRight());
            renderer.draw(canvas);
        }

        page.setDanmuOpened(false);
        assertNull(page.getDanmus());
    }
}
