package shelf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import testing.Backend;
import testing.ShelfScreens;
import testing.StoreBookScreens;

/**
 * A store book read from the recommendations the launch opens shows on the shelf with its cover:
 * the server's image for that book (stubs/data/cover/11003.jpg).
 */
public class ShelfCoverTest extends StoreBookScreens {

    @Test
    public void storeBookOnTheShelfShowsItsCover() throws Exception {
        openRecommended("星图测绘员");
        Activity shelf = ShelfScreens.openShelfGrid();
        Bitmap[] cover = new Bitmap[1];
        Backend.idleUntil(() -> {
            BookImageView cell = ShelfScreens.cell(shelf.getWindow().getDecorView(), "星图测绘员");
            cover[0] = cell == null ? null : ReflectionHelpers.getField(cell.getMainLayer(), "cover");
            return cover[0] != null;
        });
        assertTrue(cover[0].sameAs(BitmapFactory.decodeFile("stubs/data/cover/11003.jpg")));
    }
}
