package com.torbedor.iReader.batch.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentClient;

/**
 * Pages made of BaseFragments (createFragment), each added once to the child FragmentManager of
 * the page that holds the pager and kept per page in a FragmentClient. The owner passes its
 * pause/resume/stop on to the page shown now (getCurrentClient).
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final SparseArray<FragmentClient> clients = new SparseArray<>();
    private FragmentClient currentClient;

    /** The fragment for page index. */
    public abstract BaseFragment createFragment(int index);

    /** The client of page index, or null while that page was not made yet. */
    public FragmentClient getClient(int index) {
        return clients.get(index);
    }

    /** The client of the page shown now, or null before the first page is shown. */
    public FragmentClient getCurrentClient() {
        return currentClient;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FragmentClient client = clients.get(position);
        if (client == null) {
            FragmentManager manager = FragmentManager.findFragment(container).getChildFragmentManager();
            BaseFragment fragment = createFragment(position);
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment restored = manager.findFragmentByTag("page:" + position);
            if (restored != null) {
                // A copy restored with a recreated host lacks what createFragment sets up: it goes.
                transaction.remove(restored);
            }
            transaction.add(container.getId(), fragment, "page:" + position).commitNowAllowingStateLoss();
            client = new FragmentClient(fragment);
            clients.put(position, client);
        }
        return client.getFragment();
    }

    /** Pages are kept while the adapter lives: their fragments stay added. */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentClient = clients.get(position);
    }
}
