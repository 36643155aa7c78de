package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torbedor.iReader.bookshelf.bean.ShelfAlbum;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The shelf banner's pages: with looping the items are laid out three times over, so that the
 * pager can be kept in the middle copy; each page takes its item's kind as its view type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseBannerPageAdapterTest {

    @Test
    public void loopingRepeatsTheItemsAndViewTypesFollowTheItems() {
        List<IMultiData> data = Arrays.asList(new ShelfBanner(), new ShelfAlbum());
        BaseBannerPageAdapter adapter = new BaseBannerPageAdapter();

        adapter.setData(data, true);
        assertEquals(2, adapter.getRealCount());
        assertEquals(6, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(2, adapter.getItemViewType(5));

        adapter.setLoopEnabled(false);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void noDataMeansNoPages() {
        BaseBannerPageAdapter adapter = new BaseBannerPageAdapter();
        adapter.setData(null, true);
        assertEquals(0, adapter.getItemCount());
    }
}
