/*
 * A full-screen popup that shows a user tip and closes on any touch on its layout. onTouch returns
 * false, so after the dismiss the touch still goes on to the layout's own handling.
 */
package com.weldera.jincaopan.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weldera.jincaopan.R;

public class TipWindow extends BasePopuWindow implements View.OnTouchListener{

	public TipWindow(Context context) {
		super(context);
		mLayout = (ViewGroup)mInflater.inflate(R.layout.view_user_tip, null);
		setContentView(mLayout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mLayout.setOnTouchListener(this);
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		dismiss();
		return false;
	}

}
