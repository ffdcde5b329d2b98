/*
 * Base for the app's popup windows: keeps the context and an inflater for subclasses, gives each
 * popup a gray background, and leaves mLayout and onClick to the subclass.
 */
package com.weldera.jincaopan.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.weldera.jincaopan.R;

public abstract class BasePopuWindow extends PopupWindow implements View.OnClickListener{

	ViewGroup mLayout;//需要设置
	Context   mContext;
	LayoutInflater  mInflater;
	
	
	public BasePopuWindow(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.window_gray_bg));
	}
}
