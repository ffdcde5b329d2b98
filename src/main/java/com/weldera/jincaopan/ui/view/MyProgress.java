/*
 * An ImageView that starts a frame animation as soon as it is created, either from XML or from
 * code. The XML constructor catches any failure so inflation still succeeds; the code constructor
 * lets a failed cast or start throw.
 */
package com.weldera.jincaopan.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.weldera.jincaopan.R;

public class MyProgress extends ImageView{

    public MyProgress(Context context,AttributeSet attrs) {
		super(context,attrs);
		try{
		    setImageResource(R.drawable.progress_animation);
	        AnimationDrawable animationDrawable = (AnimationDrawable)getDrawable();
	        animationDrawable.start();
		}catch(Exception e){
		}
		
	}

	public MyProgress(Context context) {
		super(context);
	    setImageResource(R.drawable.progress_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable)getDrawable();
        animationDrawable.start();
	}


}
