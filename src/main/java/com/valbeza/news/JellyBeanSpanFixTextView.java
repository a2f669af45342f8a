/*
 * Measures as TextView does, but when that throws IndexOutOfBoundsException it replaces the text
 * with its plain string, dropping every span such as links and images, and measures once more; a
 * second failure propagates to the caller.
 */
package com.valbeza.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that survives Android 4.1's IndexOutOfBoundsException while measuring some spanned
 * text: it then shows the text without spans.
 */
public class JellyBeanSpanFixTextView extends TextView {

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
