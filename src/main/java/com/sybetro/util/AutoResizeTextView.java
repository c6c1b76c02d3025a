/*
 * Shrinks the text of a KcsTextView until no word is wider than a line and the wrapped text fits
 * the height, starting from the largest size each time. Both onSizeChanged and onTextChanged call
 * fitText. fitText tries sizes on a copy of the view's paint through fits, then applies the first
 * size that passes, in pixels, so a later change in text or size can grow the text again up to the
 * ceiling.
 */
package com.sybetro.util;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pelletix.KcsTextView;

/**
 * A TextView that shrinks its text until it fits its bounds, without breaking a word. The text
 * size set in the layout is the largest it uses.
 */
public class AutoResizeTextView extends KcsTextView {

    /**
     * The ceiling for every fit, in pixels, read after the super constructor has applied the
     * layout's size. It is still 0 while that constructor runs, and that is the case fitText's
     * zero check skips.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitText(width, height);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    /**
     * Steps down one pixel at a time from the largest size. Nothing happens before the view has a
     * size (or while the super constructor sets the first text).
     */
    private void fitText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (maxTextSize == 0 || availableWidth <= 0 || availableHeight <= 0)
            return;
        // A copy, so trial sizes never change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Stops at 1 px even if nothing fits, so the loop always ends. For example, from 40 px
        // with a long word that only fits at 28 px, it tries 40, 39 and so on down to 28, and
        // applies 28.
        while (size > 1 && !fits(paint, size, availableWidth, availableHeight))
            size--;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean fits(TextPaint paint, float size, int availableWidth, int availableHeight) {
        paint.setTextSize(size);
        // A single word wider than the line fails at once, because StaticLayout would break it in
        // the middle. Runs of whitespace count as one separator; a leading space gives an empty
        // first word of width 0.
        for (String word : getText().toString().split("\\s+")) {
            if (paint.measureText(word) > availableWidth)
                return false;
        }
        // Then the wrapped height, using the view's own spacing multiplier, extra spacing and font
        // padding so it matches what the view will draw.
        StaticLayout layout = new StaticLayout(getText(), paint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= availableHeight;
    }
}
