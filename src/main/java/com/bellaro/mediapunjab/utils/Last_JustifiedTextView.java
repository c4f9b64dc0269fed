package com.bellaro.mediapunjab.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text justified: each line but the last of a paragraph is stretched to the
 * full width by widening the gaps between its words, and those last lines follow the alignment set
 * with setAlignment (left by default). The line breaks are the TextView's own.
 */
public class Last_JustifiedTextView extends TextView {

    private Paint.Align alignment = Paint.Align.LEFT;

    public Last_JustifiedTextView(Context context) {
        super(context);
    }

    public Last_JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Extra space between lines, in pixels.
     */
    public void setLineSpacing(int spacing) {
        setLineSpacing(spacing, 1f);
    }

    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        invalidate();
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = layout.getText();
        float left = getTotalPaddingLeft();
        float width = getWidth() - left - getTotalPaddingRight();
        for (int line = 0; line < layout.getLineCount(); line++) {
            String lineText = text.subSequence(layout.getLineStart(line), layout.getLineEnd(line)).toString();
            boolean lastOfParagraph = line == layout.getLineCount() - 1 || lineText.endsWith("\n");
            lineText = lineText.trim();
            float y = getTotalPaddingTop() + layout.getLineBaseline(line);
            String[] words = lineText.split(" +");
            if (lastOfParagraph || words.length < 2) {
                float free = width - paint.measureText(lineText);
                float x = alignment == Paint.Align.LEFT ? 0 : alignment == Paint.Align.CENTER ? free / 2 : free;
                canvas.drawText(lineText, left + x, y, paint);
            } else {
                float wordsWidth = 0;
                for (String word : words)
                    wordsWidth += paint.measureText(word);
                float gap = (width - wordsWidth) / (words.length - 1);
                float x = left;
                for (String word : words) {
                    canvas.drawText(word, x, y, paint);
                    x += paint.measureText(word) + gap;
                }
            }
        }
    }
}
