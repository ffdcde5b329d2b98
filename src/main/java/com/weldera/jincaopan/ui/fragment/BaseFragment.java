/*
 * Base for the app's fragments. It holds one shared context and a cached layout, and it wires the
 * title bar's return icon to open MainActivity's menu. Every click is routed through
 * BaseActivity.doLock, and a subclass's click runs only when doLock returns false.
 */
package com.weldera.jincaopan.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.ui.MyClickListener;
import com.weldera.jincaopan.ui.activity.BaseActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static, so every fragment shares it and the last one to assign it wins.
	 */
	static Context mContext;
	View mLayout;

	/**
	 * Needs mLayout to be inflated first, and the host activity must be a MainActivity for the
	 * cast in the click handler.
	 */
	void setTitle(String title) {
		TextView tv = (TextView) mLayout.findViewById(R.id.tv_first_title);
		tv.setText(title);
		ImageView iv = (ImageView) mLayout.findViewById(R.id.iv_first_return);
		iv.setOnClickListener(new MyClickListener() {
			@Override
			public void doClick(View v) {
				((MainActivity) BaseFragment.this.getActivity()).showMenu();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (!BaseActivity.doLock(v.getContext()))
			click(v);
	}

	public abstract void click(View v);
}
