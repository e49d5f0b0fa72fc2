/*
 * Serves pager pages straight from the caller's fragment list by position, so list changes reach
 * the pager only through notifyDataSetChanged; only the visible page's fragment is resumed.
 */
package com.priletec.redvoice.ui.builder

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class HomeViewPagerAdapter(fragmentManager: FragmentManager, private val mFragments: ArrayList<Fragment>) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }
}
