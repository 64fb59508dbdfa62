/*
 * A TextView that reads two styled attributes from its XML: index 0 of
 * SmartCompatUtils.CAPSULE_ATTRS becomes its start-side drawable and index 1 its text.
 */
package com.hihonor.fensabex.magictext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import fensabex.SmartCompatUtils;

/**
 * The select-all capsule: the CapsuleIcon beside the CapsuleText label.
 */
public class CapsuleButton extends TextView {
    public CapsuleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, SmartCompatUtils.CAPSULE_ATTRS);
        setCompoundDrawablesRelativeWithIntrinsicBounds(array.getDrawable(0), null, null, null);
        setText(array.getText(1));
        // Once recycled, the TypedArray must not be read again.
        array.recycle();
    }

    public void setLabel(int resId) {
        setText(resId);
    }
}
