/*
 * Gives a ViewPager two pages: a conversation list at position 0 and a push list at position 1.
 * FragmentPagerAdapter calls getItem only for a page it does not already hold, and createFragment
 * then builds a new fragment.
 */
package org.garrorio.app.model.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.message.ConversationListFragment;
import org.garrorio.app.control.message.PushListFragment;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    public MessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged
        // and instantiate it again.
        return POSITION_NONE;
    }
    //创建对应的Fragment
    public BaseFragment createFragment(int position){
        BaseFragment fragment=null;
        switch (position){
            case 0://聊天列表
                fragment=new ConversationListFragment();
                break;
            case 1://系统消息列表
                fragment=new PushListFragment();
                break;
            // Positions other than 0 and 1 also get a conversation list, though the ViewPager
            // requests no position at or past getCount.
            default:
                fragment=new ConversationListFragment();
        }
        return fragment;
    }
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        // Must match the number of cases in createFragment.
        return 2;
    }
}
