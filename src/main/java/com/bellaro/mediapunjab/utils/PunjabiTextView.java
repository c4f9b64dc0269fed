/*
 * Shows text in a typeface read from the app assets, and offers an integer text size taken as
 * scaled pixels.
 */
package com.bellaro.mediapunjab.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class PunjabiTextView extends TextView {
    public PunjabiTextView(Context context) {
        super(context);
    }

    public PunjabiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PunjabiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PunjabiTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPunjabiText(Context context, final String text) {
        // The text is posted to the view's message queue, so it appears on a later UI pass, after
        // the typeface below is already set.
        post(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });

        // The font file is read from assets again on every call.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/raavi.ttf");
        setTypeface(font);
    }

    /**
     * The size is in sp, so 16 gives 16sp, scaled by the user's font setting.
     */
    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
