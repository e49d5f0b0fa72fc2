/*
 * Pager adapter whose pages are Fragments, reusing CommonPagerAdapter's data and creator hooks but
 * replacing view handling with FragmentManager transactions. Each page is tagged
 * "android:switcher:<container id>:<item id>". instantiateItem reattaches a fragment found under
 * that tag, or else takes one from its own position-keyed cache or builds one with onCreateItem,
 * whose creator must therefore return a Fragment. Transactions open lazily: destroyItem commits at
 * once, and finishUpdate commits whatever the pager added. setPrimaryItem keeps the menu and
 * user-visible hint on only for the current page.
 */
package com.dorlevik.rssdk.app.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Fragment使用的PagerAdapter
 */
public class CommonFragmentPagerAdapter<T> extends CommonPagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    
    private static final boolean DEBUG = false;
    
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    
    private Fragment mCurrentPrimaryItem = null;
    /** 缓存页面 */
    private SparseArray<Fragment> mCacheView = new SparseArray<Fragment>();
    
    /**
     * @param fm
     * @param inflater
     * @param creator
     */
    public CommonFragmentPagerAdapter(FragmentManager fm, LayoutInflater inflater, IPagerViewCreator creator) {
        super(inflater, creator);
        mFragmentManager = fm;
    }
    
    /**
     * Replaces the parent's accessor, so callers see this fragment cache; the overridden
     * instantiateItem and destroyItem here never touch the parent's view cache.
     */
    @Override
    public SparseArray<Fragment> getCacheView() {
        return mCacheView;
    }
    
    /**
     * 添加新缓存页
     *
     * @param position
     * @param fragment
     */
    private void addScrapFragment(final int position, final Fragment fragment) {
        mCacheView.put(position, fragment);
    }
    
    /**
     * 移除某缓存页
     *
     * @param position 指定移除的位置
     */
    protected void removeCacheFragment(final int position) {
        Fragment view;
        if (mCacheView.size() > 0) {
            view = mCacheView.get(position);
            if (null != view) {
                mCacheView.remove(position);
            }
        }
    }
    
    /**
     * 获取缓存页布局
     *
     * @return
     */
    private Fragment getScrapFragment(final int position) {
        Fragment fragment = null;
        if (mCacheView.size() > 0) {
            fragment = mCacheView.get(position);
            if (null != fragment) {
                // A hit is removed so the fragment is handed out once and is never both cached and
                // added.
                mCacheView.remove(position);
            }
        }
        return fragment;
    }
    
    @Override
    public void startUpdate(ViewGroup container) {
    
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        
        // Tags are built from the item id, so overriding getItemId keeps a fragment tied to its
        // data when positions move.
        final long itemId = getItemId(position);
        
        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // A fragment found by tag is still in the manager, only detached, so attaching
            // restores its view without recreating it.
            mCurTransaction.attach(fragment);
        } else {
            //如果缓存中已有，就拿来
            fragment = getScrapFragment(position);
            if (null == fragment) {
                fragment = (Fragment) onCreateItem(container, position);
            }
            mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
        }
        onUpdateItem(container, fragment, position);
        // Every page except the current one starts with its menu and user-visible hint off;
        // setPrimaryItem switches them on for the page being shown.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        
        return fragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        // PagerAdapter's default getItemPosition is POSITION_UNCHANGED, so pages are cached unless
        // a subclass reports POSITION_NONE.
        if (PagerAdapter.POSITION_NONE != getItemPosition(object)) {
            addScrapFragment(position, fragment);
        }
        mCurTransaction.detach(fragment);
        // Removal takes the fragment out of the manager, so a later tag lookup fails and reuse
        // goes through the cache instead.
        mCurTransaction.remove(fragment);
        
        // Committed and executed now, so the removal is finished before a page with the same tag
        // is instantiated. commitAllowingStateLoss avoids an exception after state is saved, at
        // the risk of the change not being restored.
        mCurTransaction.commitAllowingStateLoss();
        mCurTransaction = null;
        mFragmentManager.executePendingTransactions();
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                //离开页面的时候
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                //进入页面的时候
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }
    
    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pager holds fragments as page objects, so the match is against each fragment's root
        // view.
        return ((Fragment) object).getView() == view;
    }
    
    /**
     * Return a unique identifier for the item at the given position.
     * <p>
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 生成 Fragment Tag自动标记（默认为一定规则）
     *
     * @param viewId
     * @param id
     * @return
     */
    public static String makeFragmentName(int viewId, long id) {
        // For example, container id 42 and item id 3 give "android:switcher:42:3".
        return "android:switcher:" + viewId + ":" + id;
    }
    
    /**
     * 获取当前主要页面
     *
     * @return
     */
    public Fragment getCurrentPrimaryItem() {
        return mCurrentPrimaryItem;
    }
}
