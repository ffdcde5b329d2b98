/*
 * A dialog built from one layout that has a message line, a content area for caller views and a
 * row with yes and cancel buttons; the nested Builder creates it and then writes straight into its
 * fields before showing it over a dimmed background. The yes button runs its listener and closes
 * only when that listener returns true, while cancel always closes after calling its listener.
 * Back key presses are reported to a listener without being consumed. When touch dismiss is on, a
 * release outside the layout bounds closes the dialog.
 */
package com.weldera.jincaopan.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.jincaopan.R;

/**
 * @desc 对话框封装
 */
public class BaseDialog extends Dialog {

	int mBlack = 0;
	/**
	 * When true, onTouchEvent closes the dialog on a release outside the layout; false by default
	 * and set through Builder.setTouchDismiss.
	 */
	boolean touchdismss = false;
	
	LinearLayout mlayout = null;
	TextView     mMessTextView = null;
	Button       mYesButton = null,mCancelButton = null;
	/**
	 * While this is null the yes button does nothing and the dialog stays open.
	 */
	YesListener mYesListener = null;
	CancelListener   mCancelListener = null;
	BackPressedListener mBackPressedListener = null;
	/**
	 * mContentLayout receives the views passed to addView; mContentSelect is the button row that
	 * checkVisiState hides or shows.
	 */
	LinearLayout mContentLayout = null,mContentSelect = null;
   
	/**
	 * @desc 带有内容的对话框
	 * @param context
	 */
	public BaseDialog(Context context){
   	 super(context, R.style.Theme_dialog);
   	 // The layout must be set before the findViewById calls below, which look the views up in it.
   	 setContentView(R.layout.dialog);
   	 mBlack = context.getResources().getColor(R.color.black);
   	 mlayout = (LinearLayout)findViewById(R.id.dialog_layout);
   	 mMessTextView = (TextView)findViewById(R.id.dialog_message_tv);
   	 mContentLayout = (LinearLayout)findViewById(R.id.dialog_content);
   	 mContentSelect = (LinearLayout)findViewById(R.id.dialog_select);
  	 
   	 mYesButton = (Button)findViewById(R.id.dialog_yes);
	 mCancelButton = (Button)findViewById(R.id.dialog_cancel);

   	 // The message stays hidden until Builder.setMessage fills it and makes it visible.
   	 mMessTextView.setVisibility(View.GONE);
   	 mYesButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(null != mYesListener){
				// A false result keeps the dialog open, for example when a listener rejects what
				// was entered.
				if(mYesListener.doYes()){
					dismiss();
				}
			}
		}
	 });
   	 
   	 mCancelButton.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Cancel dismisses whether or not a listener is set.
			if( null != mCancelListener)mCancelListener.doCancel();
			dismiss();
		}
   	 });
    }
     
    //onBackPressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Checking for a repeat count of zero reports a held back key only once; the key still
	    // goes on to the default Dialog handling afterwards.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && event != null
	            && event.getRepeatCount() == 0) {
	    	if( null != mBackPressedListener){
	    		 mBackPressedListener.backPressed();  
	    	}
	    }
		return super.onKeyDown(keyCode, event);
	}
   
	    private int touchx,touchy;
	    //在外部触摸dimss
		@Override
		public boolean onTouchEvent(MotionEvent event) {
	         if(touchdismss && event.getAction() == MotionEvent.ACTION_UP){
	              touchx = (int)event.getX();
	              touchy = (int)event.getY();
	              // Coordinates are compared with the root layout's size, with ten pixels of slack
	              // on the left and top only; with a layout 600 wide, a release at x=650 closes
	              // the dialog, but one at x=-5 does not.
	              if (touchx < -10 || touchx > mlayout.getWidth() || touchy < -10 || touchy > mlayout.getHeight()) {
	            	   dismiss();
	              }
	         }
			// Builder's show methods turn off cancel on outside touch, so the check above is the
			// only outside-touch close.
			return super.onTouchEvent(event);
		}
   
		public LinearLayout getLayout(){
			return mlayout;
		}
		
		public void addView(View view){
			mContentLayout.addView(view);
		}
		public void addView(View view,ViewGroup.LayoutParams lp){
			mContentLayout.addView(view,lp);
		}
		
		public void setBackPressedListener(BackPressedListener listener){
			mBackPressedListener = listener;
		}
		   
		/**
		 * Creates the dialog in its constructor; each setter changes that dialog directly and
		 * returns this for chaining, and a show method ends the chain.
		 */
		public static class Builder{
			 BaseDialog build;
     		 
			 public BaseDialog getDialog(){
				    return build; 
			 }
			 
			 public Builder(Context context){
				 build = new BaseDialog(context); 
			 }
			 
			 public Builder setGravity(int gravity){
				  build.mlayout.setGravity(gravity);
				  return this;
			 }
			 public Builder setHeight(ViewGroup.LayoutParams lp){
				  build.mlayout.setLayoutParams(lp);
				  return this;
			 }
			 
			 public Builder setTitleSmall(Activity act){
			    	//设置大小,获得屏幕宽度
			    	WindowManager.LayoutParams lp = build.getWindow().getAttributes();
			    	int width = act.getWindowManager().getDefaultDisplay().getWidth();
			    	// Integer division runs first: for a screen 1080 wide, 1080/7=154 and
			    	// 154*5=770 wide, and 1080/5/2=108 high.
			    	lp.width = width /7 * 5;
			    	lp.height = width /5 /2;
		   			return this;
			}

			 public BaseDialog  show(){ 
				 // Outside touches are left to the dialog's own touch dismiss check instead of the
				 // platform's cancel.
				 build.setCanceledOnTouchOutside(false);
			     WindowManager.LayoutParams lp = build.getWindow().getAttributes();
			     lp.dimAmount = 0.5f;
			     build.getWindow().setAttributes(lp);
			     build.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			     build.show();
			     return build;
			 }
			 
			 public BaseDialog  showInSystem(){ 
				 build.setCanceledOnTouchOutside(false);
			     WindowManager.LayoutParams lp = build.getWindow().getAttributes();
			     lp.dimAmount = 0.5f;
			     build.getWindow().setAttributes(lp);
			     build.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			     // The system alert window type lets the dialog show outside an activity and needs
			     // the matching overlay permission.
			     build.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
			     build.show();
			     return build;
			 }
			 
			 public Builder setNoMessage(boolean noMessage){
				 if(noMessage){
					 // Hides the content area, then rechecks whether the button row should show.
					 build.mContentLayout.setVisibility(View.GONE);
				 }else{
					 build.mContentLayout.setVisibility(View.VISIBLE);
				 }
				 checkVisiState();
				 return this;
			 }
			 
			 public Builder setMessage(String message){
				 build.mMessTextView.setText(message);
				 build.mMessTextView.setVisibility(View.VISIBLE);
				 return this;
			 }
			 
			 public  Builder	setMessageGravity(int gravity){
				 build.mMessTextView.setGravity(gravity);
				 return this;
			 }
			 
			 private void checkVisiState(){
				 // The button row is hidden only when both buttons are GONE.
				 if(build.mCancelButton.getVisibility() == View.GONE && build.mYesButton.getVisibility() == View.GONE){
					 build.mContentSelect.setVisibility(View.GONE);
				 }else{
					 build.mContentSelect.setVisibility(View.VISIBLE);
				 }
			 }
			 
			 public Builder setLocation(int x,int y,Activity act){
		    	 	    WindowManager.LayoutParams lp = build.getWindow().getAttributes();
		    		 	// With bottom and horizontal centre gravity, y counts up from the bottom
		    		 	// edge and x shifts from the centre.
		    		 	lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		    		 	lp.x= x;
		    		 	lp.y = y ;
		    		 	return this;
		    	 }
			 
			 public BaseDialog  show(float dimamount){ 
				 build.setCanceledOnTouchOutside(false);
			     WindowManager.LayoutParams lp = build.getWindow().getAttributes();
			     // Same as show(), but with a caller-chosen dim, from 0 for none to 1 for fully
			     // dark.
			     lp.dimAmount = dimamount;
			     build.getWindow().setAttributes(lp);
			     build.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			     build.show();
			     return build;
			 }
			 
			 public Builder	setTouchDismiss(boolean dismss){
				 build.touchdismss = dismss;
				 return this;
			 }
			 
			 public Builder setYesListener(YesListener yeslistener){
				   build.mYesListener = yeslistener;
				   return this;
			 }
			 
			  //设置取消监听
			 public Builder setCancelListener(CancelListener  listener){
				 build.mCancelListener = listener;
				 return this;
			 }
			 
			 public Builder setYesListener(String name,YesListener listener){
				 // A null name keeps the button's existing text.
				 if(null != name)build.mYesButton.setText(name);
				 build.mYesListener = listener;
				 return this;
			 }
			 
			 public Builder setCancelListener(String name,CancelListener listener){
				 if(null != name) build.mCancelButton.setText(name);
				 build. mCancelListener = listener;
				 return this;
			 }
			 
			 public Builder setBackPressListener(BackPressedListener backPressedListener){
				 build.mBackPressedListener = backPressedListener;
				 return this;
			 }
			 
			 public  Builder addView(View view){
				  build.mContentLayout.addView(view);
				  return this;
			 }
			 
			 public  Builder addView(View view,ViewGroup.LayoutParams lp){
				  build.mContentLayout.addView(view,lp);
				  return this;
			 }
			 
			 public  boolean isShowing(){
				  return build.isShowing();
			 }
			 
			 public Builder  dimiss(){
				  build.dismiss();
				  return this;
			 }
		}//build类 
		
		
		/**
		 * Called on the first press of the back key; the dialog's default back handling still
		 * follows.
		 */
		public interface BackPressedListener{
			   public void backPressed();
		}
		
	    /**
	     * Returning true closes the dialog; false keeps it open.
	     */
	    public interface YesListener{
	    	public boolean doYes();//false,无法关闭对话框
	    }
	    
	    public interface CancelListener{
	    	public void doCancel();
	    }	
}
