package presenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookshelf.ui.BookShelfContainerFragment;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfGuideData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;
import java.util.List;

import bookshelf.ShelfGuideFetcher;
import guide.ShelfGuide;

/**
 * The logic of the shelf tab's container: its pages (the bookshelf, then the reading history),
 * and what it brings up to date each time it is shown again.
 */
public class BookShelfContainerPresenter extends FragmentPresenter<BookShelfContainerFragment> {

    public BookShelfContainerPresenter(BookShelfContainerFragment view) {
        super(view);
    }

    /** The container's pages, in order; sortIndex tells the page adapter which page it is. */
    public List<Channel> getChannelList() {
        List<Channel> channels = new ArrayList<>();
        channels.add(channel("bookshelf", APP.getString(R.string.tab_bookshelf), 0));
        channels.add(channel("read_history", APP.getString(R.string.read_history), 1));
        return channels;
    }

    private static Channel channel(String id, String name, int sortIndex) {
        Channel channel = new Channel();
        channel.id = id;
        channel.name = name;
        channel.sortIndex = sortIndex;
        channel.isNative = true;
        channel.type = Channel.TYPE_CHANNEL;
        return channel;
    }

    /** The sign-in state and the read time at the top of the shelf may have changed meanwhile. */
    public void refreshOnResume() {
        if (mView == null) {
            return;
        }
        mView.updateUserSign();
        mView.refreshReadTime();
        // A signed-in account's sign-in state (the guide) then replaces the sign view's default.
        if (PluginRely.isLoginSuccess()) {
            new ShelfGuideFetcher().fetchGuide(new ShelfGuide.OnBookShelfGuideListener() {
                @Override
                public void onSuccess(ShelfGuideData data) {
                    if (mView != null) {
                        mView.updateGuideData(data);
                    }
                }

                @Override
                public void onFail() {
                }
            });
        }
    }
}
