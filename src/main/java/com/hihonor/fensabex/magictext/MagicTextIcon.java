package com.hihonor.fensabex.magictext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import magictext.IconStateListener;

/**
 * The magic-text switch: on while activated, selected once the crop's text is recognised.
 */
public class MagicTextIcon extends View {
    private IconStateListener listener;

    public MagicTextIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActiveChangedListener(IconStateListener listener) {
        this.listener = listener;
    }

    /**
     * Flips on/off and tells the listener.
     */
    public void toggle() {
        setActivated(!isActivated());
        if (listener != null) {
            listener.onActiveChanged(isActivated());
        }
    }

    public void setRecognized(boolean recognized) {
        setSelected(recognized);
    }
}
