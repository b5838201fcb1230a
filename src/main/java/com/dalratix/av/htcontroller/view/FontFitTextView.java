/*
 * Shrinks its text so one line fits between the left and right padding. The first onLayout records
 * the density, text size and typeface. Each later layout and each draw re-runs the fit from that
 * recorded size, and a text change resets the size to it, so new text is measured from full size
 * again.
 */
package com.dalratix.av.htcontroller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * テキストをリサイズする TextView
 */
public class FontFitTextView extends TextView {

    /**
     * -1 means nothing recorded yet: onLayout records only while it is negative, and onTextChanged
     * restores only once it is positive.
     */
    private float originalTextSize = -1f;

    private float displayDensity = 0f;

    private Typeface originalTypeface = Typeface.DEFAULT;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public FontFitTextView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 文字を横幅にあわせる
     */
    private void fitTextToWidth() {
        Paint p = new Paint();
        float smallestTextSize = 4;
        float textSize;
        String textString;

        int wide = getWidth() - getPaddingLeft() - getPaddingRight();
        textSize = originalTextSize;
        textString = getText().toString();
        p.setTypeface(originalTypeface);
        p.setTextSize(textSize);
        float calculatedWidth = p.measureText(textString);
        int loopCount = 32; /* max 32 */
        // The size drops one pixel per step, at most 32 times and never below 4 px, so a 40 px
        // start can stop at 8 px while still too wide.
        while (loopCount > 0 && wide <= calculatedWidth) {
            if (!(textSize > smallestTextSize)) {
                textSize = smallestTextSize;
                break;
            }
            --textSize;
            p.setTextSize(textSize);
            calculatedWidth = p.measureText(textString);
            --loopCount;
        }
        if (displayDensity > 0.f) {
            // Once density is known the size is set in dp: 0.375 px is subtracted, the result
            // divided by density and truncated, e.g. 30 px at density 2 gives 29.625 / 2 = 14.8,
            // set as 14 dp. Before the first layout density is 0 and the pixel size is used
            // unchanged.
            float settingTextSize = textSize - 0.375f;
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (settingTextSize / displayDensity));
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        fitTextToWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (originalTextSize < 0) {
            displayDensity = getContext().getResources().getDisplayMetrics().density;
            originalTextSize = getTextSize();
            originalTypeface = getTypeface();
        }
        fitTextToWidth();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (originalTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
    }
}
