package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

/**
 * Stand-in for the device SDK's toolbar: the platform's Toolbar.
 */
public class HwToolbar extends Toolbar {
    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
