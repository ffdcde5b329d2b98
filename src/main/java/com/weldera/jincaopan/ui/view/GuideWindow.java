/*
 * A full-screen popup that pages through guide images in a ViewPager. Four pages carry guide
 * images and a fifth carries a transparent background. Swiping onto that fifth page closes the
 * popup, so the guide ends one swipe after the last image. Pages are plain Views with the images
 * as backgrounds, handed to MyViewPagerAdapter in list order. onClick is empty and exists only
 * because the base class requires it.
 */
package com.weldera.jincaopan.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.ui.adapter.MyViewPagerAdapter;

import java.util.ArrayList;

public class GuideWindow extends BasePopuWindow{

	ViewPager mVPguide;
	ArrayList<View> viewList;
	
	public GuideWindow(Context context){
		super(context);
		mLayout = (ViewGroup)mInflater.inflate(R.layout.window_guide, null);
		setContentView(mLayout);
		mVPguide = (ViewPager)mLayout.findViewById(R.id.vp_guide);
	
		viewList = new ArrayList<View>();
		// Page order in viewList decides the order of the guide.
		View e1 = new View(context);
		View e2 = new View(context);
		View e3 = new View(context);
		View e4 = new View(context);
		View e5 = new View(context);
		
		e1.setBackgroundResource(R.drawable.guide1);
		e2.setBackgroundResource(R.drawable.guide2);
		e3.setBackgroundResource(R.drawable.guide3);
		e4.setBackgroundResource(R.drawable.guide4);
		e5.setBackgroundResource(R.drawable.apha);
		
		e1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		e2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		e3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		e4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	
		viewList.add(e1);
		viewList.add(e2);
		viewList.add(e3);
		viewList.add(e4);
		viewList.add(e5);
		
		mVPguide.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// the last page is transparent; reaching it closes the guide
				if(index == 4){
					dismiss();
				}
			}
		});
		
		mVPguide.setAdapter(new MyViewPagerAdapter(viewList));
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Required by the base class; no view in this popup registers it.
	 */
	@Override
	public void onClick(View arg0) {
		
	}
}
