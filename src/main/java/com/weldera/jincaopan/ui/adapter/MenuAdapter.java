/*
 * Builds the side menu. Position 0 is a header row with the user's name or a login prompt, an
 * avatar, an unread-count badge and two buttons; positions 1 to 6 are plain entries with fixed
 * icons. The position set through setmSelect gets a highlighted background when rows are next
 * built. The badge count is static and shared by all instances, and the header's badge view is
 * remembered so setNewCount can update it without a rebuild. Without an auth token both header
 * buttons open phone registration; otherwise one opens TextActivity and the other the cash list.
 */
package com.weldera.jincaopan.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.activity.CashListActivity;
import com.weldera.jincaopan.ui.activity.RegisterPhoneActivity;
import com.weldera.jincaopan.ui.activity.TextActivity;
import com.weldera.jincaopan.ui.view.RoundedCornerBitmap;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MenuAdapter extends MyBaseAdapter<String> {
	FinalBitmap fb;
	private int mSelect = 0;// 默认选中的位置
	/**
	 * Static, so the count outlives any one adapter and is shared by every instance.
	 */
	private static int mNewCount = 0;
	/**
	 * Points to the badge in the most recently built header row and stays null until a header has
	 * been built.
	 */
	private TextView mTVnewCount;
	private RoundedCornerBitmap title_img;

	public MenuAdapter(Context context, ArrayList<String> arrayList) {
		super(context, arrayList);
		fb = FinalBitmap.create(context);
	}

	@SuppressLint("InflateParams")
	@Override
	View myView(int position, View convertView, ViewGroup parent) {

		ViewGroup item;
		// Only row 0 uses the header layout; every other position uses the plain menu layout.
		if (position == 0) {
			item = (ViewGroup) mInflater.inflate(R.layout.item_main_menu_head, null);
		} else {
			item = (ViewGroup) mInflater.inflate(R.layout.item_main_menu, null);
		}

		TextView name = (TextView) item.findViewById(R.id.tv_menu_item_name);
		name.setText(mArrayList.get(position));
		ImageView img = (ImageView) item.findViewById(R.id.iv_menu_item_img);

		title_img = (RoundedCornerBitmap) item.findViewById(R.id.iv_menu_item_img_title);
		Button pay_button=(Button) item.findViewById(R.id.pay_button);
		Button get_money=(Button) item.findViewById(R.id.get_money);
		// 选中菜单
		if (position == mSelect) {
			item.setBackgroundResource(R.drawable.menu_item_s);
		}

		switch (position) {

		case 0:
			// An empty auth token means no user is signed in, so the header shows the login prompt
			// instead of the nickname.
			if(MyApp.auth_token.length()==0){
				name.setText("登录查看金操盘");
			}else{
				name.setText(MyApp.nickName);
			}
			// Sets the header's height from menu_head_height; these parameters are applied to the
			// row at the end of this case.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources()
					.getDimensionPixelOffset(R.dimen.menu_head_height));
			mTVnewCount = (TextView) item.findViewById(R.id.iv_menu_new);
			// The badge is made visible only for a nonzero count; at zero it keeps the visibility
			// from the layout.
			if (mNewCount != 0) {
				mTVnewCount.setVisibility(View.VISIBLE);
				mTVnewCount.setText(mNewCount+"");
			}
			// FinalBitmap loads the avatar from the saved photo address, with the default user
			// bitmap passed in for display while loading.
			fb.display(title_img, UserSetting.getUserPhto(), ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.user_defaut))
					.getBitmap());
			pay_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(MyApp.auth_token.length()==0){
						Intent intent=new Intent();
						intent.setClass(	mContext, RegisterPhoneActivity.class);
						mContext.startActivity(intent);
					}else{
						Intent it=new Intent(mContext, TextActivity.class);
						mContext.startActivity(it);
						}
					
				}
			});
			get_money.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(MyApp.auth_token.length()==0){
						Intent intent=new Intent();
						intent.setClass(	mContext, RegisterPhoneActivity.class);
						mContext.startActivity(intent);
					}else{	
						Intent intent=new Intent(mContext,CashListActivity.class);
						mContext.startActivity(intent);
					}
				}
			});
			
			item.setLayoutParams(lp);
			break;
		case 1:
			img.setImageResource(R.drawable.menu_home);
			break;
		case 2:
			img.setImageResource(R.drawable.menu_dasai);
			break;
		case 3:
			img.setImageResource(R.drawable.my_sp_ds);
			break;
		case 4:
			img.setImageResource(R.drawable.menu_setting);
			break;
		case 5:
			img.setImageResource(R.drawable.menu_help);
			break;
		case 6:
			img.setImageResource(R.drawable.menu_about);
			break;
		}

		return item;
	}

	public int getmSelect() {
		return mSelect;
	}

	public void setmSelect(int mSelect) {
		this.mSelect = mSelect;
	}

	/**
	 * Updates the shared count and the remembered badge at once: a nonzero count shows the number
	 * and zero hides the badge. If no header has been built yet, only the count is stored, and the
	 * next header build shows it.
	 */
	public void setNewCount(int count) {
		mNewCount = count;
		if (mNewCount != 0) {
			if (mTVnewCount != null) {
				mTVnewCount.setText(mNewCount + "");
				mTVnewCount.setVisibility(View.VISIBLE);
			}
		} else {
			if (mTVnewCount != null) {
				mTVnewCount.setVisibility(View.GONE);
			}
		}
	}
}
