/*
 * Supplies the two pages of a ViewPager2 transfer screen. Page 0 is a TransFragment and every
 * other position is a TransFinishedFragment. Each receives its position plus one. The page count
 * equals the length of TAB_TITLES.
 */
package dhq.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import dhq.common.util.LocalResource;
import dhq.fragment.TransFinishedFragment;
import dhq.fragment.TransFragment;

public class TransferCenterPagerAdapter extends FragmentStateAdapter {

    public TransferCenterPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    /**
     * Resolved once when the class loads. Its length, 2, sets the page count.
     */
    public static final int[] TAB_TITLES = new int[]{
            LocalResource.getInstance().GetStringID("trans_tasks"),
            LocalResource.getInstance().GetStringID("trans_finished")
    };

    /**
     * Builds the same fragments as createFragment.
     */
    public Fragment getItem( int position )
    {
        Fragment fragment;
        if(position == 0) {
            fragment = TransFragment.newInstance(position + 1);
        } else {
            fragment = TransFinishedFragment.newInstance(position + 1);
        }
        return fragment;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if(position == 0) {
            return TransFragment.newInstance(position + 1);
        }
        return TransFinishedFragment.newInstance(position + 1);
    }

    @Override
    public int getItemCount() {
        return TAB_TITLES.length;
    }
}
