/*
 * Pages through a fixed list of prepared views. A view is added to the pager's container when it
 * is needed and removed when the pager drops it.
 */
package com.weldera.jincaopan.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页ViewPager适配器，每页就是列表中的一个View
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViewList;

	public MyViewPagerAdapter(ArrayList<View> viewList) {
		mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so a page matches only its own
		// view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
