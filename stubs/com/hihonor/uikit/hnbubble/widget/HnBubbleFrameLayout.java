package com.hihonor.uikit.hnbubble.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the UI kit's bubble: a FrameLayout; a(bubble) dismisses it.
 */
public class HnBubbleFrameLayout extends FrameLayout {
    public HnBubbleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void a(HnBubbleFrameLayout bubble) {
        bubble.setVisibility(View.GONE);
    }
}
