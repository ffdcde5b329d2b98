/*
 * Click listener base whose onClick asks BaseActivity.doLock about the view's context and calls
 * the subclass's doClick only when that returns false.
 */
package com.weldera.jincaopan.ui;

import android.view.View;

import com.weldera.jincaopan.ui.activity.BaseActivity;

public abstract class MyClickListener implements View.OnClickListener
{
    @Override
    public void onClick(View v)
    {
        boolean locked = BaseActivity.doLock(v.getContext());

        if (!locked)
        {
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
