/*
 * Supplies the map screen's three pager pages and tracks which page fragments currently exist.
 * getItem builds a fragment only when the FragmentManager has none for that position.
 * instantiateItem records whatever fragment the base class returns, new or restored, and
 * destroyItem drops it, so getFragment returns the live fragment or null.
 */
package com.jalnotor.cabdigital;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Map page's three pages: favourites, friends on the service (middle), all contacts.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    /**
     * Keyed by page position 0 to 2; an entry is present only while that page's fragment is
     * attached.
     */
    private final SparseArray<Fragment> liveFragments = new SparseArray<>();

    public MyPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return Favorite_Fragment.newInstance(0, "Favorites");
            case 1:
                return CD_Contacts_Fragment.newInstance(1, "Friends");
            // Every position other than 0 and 1 lands here; getCount keeps requested positions
            // within 0 to 2.
            default:
                return All_Contacts_Fragment.newInstance(2, "Contacts");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        liveFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        liveFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragment(int position) {
        return liveFragments.get(position);
    }
}
