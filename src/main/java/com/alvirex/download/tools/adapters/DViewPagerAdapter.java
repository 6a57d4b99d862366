/*
 * Keeps an action-bar tab strip and a two-page ViewPager in step, and builds each page's fragment
 * from the tab registered at that index. The constructor installs itself as the pager's adapter
 * and page listener, and addTab registers each tab both with the action bar and in mTabs, so tabs
 * must be added in page order. Selecting a page selects its tab, selecting a tab moves the pager,
 * and either way the activity is asked to change its menu.
 */
package com.alvirex.download.tools.adapters;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alvirex.download.activities.mainactivity.DMainActivity;
import com.alvirex.download.fragments.generic.DFragmentGeneric;
import com.alvirex.download.models.DTabInfo;

import java.util.ArrayList;
import java.util.List;

public class DViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener
{
	public static final String FRAGMENT_DATA = "data";
	public static final int PAGE_COUNTER = 2;
	public static final int DOWNLOADING_TAB_INDEX = 0;
	public static final int DOWNLOADED_TAB_INDEX = 1;
	
	private List<DTabInfo> mTabs;
	private Context mContext;
	private ActionBar mActionBar;
	private ViewPager mViewPager;
	private DMainActivity mActivity;
	
	public DViewPagerAdapter(FragmentManager pFragmentManager, ActionBar pActionBar, ViewPager pViewPager, Context pContext, DMainActivity pActivity)
	{
		super(pFragmentManager);
		mActionBar = pActionBar;
		mViewPager = pViewPager;
		mTabs = new ArrayList<DTabInfo>();
		mContext = pContext;
		mActivity = pActivity;
		
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public Fragment getItem(int pTabIndex)
	{
		// getItem reads mTabs at the page index while getCount always reports PAGE_COUNTER, so at
		// least two tabs must be added before the pager asks for pages.
		DTabInfo tTab = mTabs.get(pTabIndex);
		// The fragment is created by class name with an empty Bundle, then linked both ways with
		// the tab's data source and given its controller, so the data source can reach the
		// fragment it feeds.
		DFragmentGeneric tFragment = (DFragmentGeneric) Fragment.instantiate(mContext, tTab.mClass.getName(), new Bundle());
		tTab.mDataSource.fragment(tFragment);
		tFragment.dataSource(tTab.mDataSource);
		tFragment.controller(tTab.mController);
		
		return tFragment;
	}

	@Override
	public int getCount()
	{
		return PAGE_COUNTER;
	}

	@Override
	public void onPageScrollStateChanged(int pState){}

	@Override
	public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels){}

	@Override
	public void onPageSelected(int pTabIndex)
	{
		mActionBar.setSelectedNavigationItem(pTabIndex);
		mActivity.changeMenu();
		notifyDataSetChanged();
	}
	
	public void addTab(DTabInfo pTabInfo)
	{	
		// The tab carries its DTabInfo as a tag and this adapter as listener, so tab clicks come
		// back to onTabSelected.
		pTabInfo.mTab.setTabListener(this);
		pTabInfo.mTab.setTag(pTabInfo);
		mActionBar.addTab(pTabInfo.mTab);
		mTabs.add(pTabInfo);
	}

	@Override
	public void onTabReselected(ActionBar.Tab pTab, FragmentTransaction pTransaction){}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction pTransaction)
	{
		// The tab's position in the action bar serves as the page index, which matches because
		// tabs and pages share the order in which addTab was called.
		int tTabIndex = tab.getPosition();
		mViewPager.setCurrentItem(tTabIndex);
		mActivity.changeMenu();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab pTab, FragmentTransaction pTransaction){}
}
