/*
 * Supplies five top-level fragments to a ViewPager by index, building a new fragment instance on
 * each getItem call. getItemPosition returns POSITION_NONE, so the ViewPager treats every page as
 * removed whenever notifyDataSetChanged is called.
 */
package org.garrorio.app.model.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.address.MineFragment;
import org.garrorio.app.control.fragment.cart.CartFragment;
import org.garrorio.app.control.ui.category.CategoryFragment;
import org.garrorio.app.control.mall.MallFragment;
import org.garrorio.app.control.message.MessageTabFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    /**
     * Positions 0 to 3 map to fixed fragments; any other position, including 4, the last one
     * getCount allows, gets MineFragment.
     */
    public BaseFragment createPage(int position){
        BaseFragment fragment = null;
        switch (position){
            case 0:
                fragment = new MallFragment();
                break;
            case 1:
                fragment = new CategoryFragment();
                break;
            case 2:
                fragment = new MessageTabFragment();
                break;
            case 3:
                fragment = new CartFragment();
                break;
            default:
                fragment = new MineFragment();
                break;
        }

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return createPage(position);
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in createPage; index 4 reaches the default branch.
        return 5;
    }

    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }
}
