/*
 * Supplies exactly four pager pages, each a new InfoManageFragment constructed with its own
 * position so that the fragment knows which page it fills.
 */
package com.brivevel.waimai.biz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivevel.waimai.biz.fragment.InfoManageFragment;

public class CommonTitleAdapter extends FragmentPagerAdapter{

    public CommonTitleAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
       
    	// FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet.
    	return new InfoManageFragment(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
    

}
