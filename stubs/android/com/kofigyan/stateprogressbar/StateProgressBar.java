/*
 * Stand-in for the StateProgressBar library (com.kofigyan.stateprogressbar), which is not
 * served here: not the real library. A View with the members the app calls; it draws one circle
 * per step with its label under it and fills the steps up to the current one, which the layout
 * gives with spb_currentStateNumber (src/main/res/values/attrs.xml).
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import in.gov.telvolix.enterationcard.R;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String[] stateDescriptions = new String[0];
    private int currentStateNumber = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only spb_currentStateNumber is read from the layout in this stub. The library's other
        // spb_ attributes, such as spb_maxStateNumber and its state colors, have no effect here,
        // and the colors are fixed.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.StateProgressBar);
        currentStateNumber = attributes.getInt(R.styleable.StateProgressBar_spb_currentStateNumber,
                currentStateNumber);
        attributes.recycle();
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStateDescriptionData(String[] stateDescriptionData) {
        stateDescriptions = stateDescriptionData;
        requestLayout();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber currentStateNumber) {
        this.currentStateNumber = currentStateNumber.getValue();
        invalidate();
    }

    private int maxLabelLines() {
        int lines = 1;
        for (String description : stateDescriptions) {
            lines = Math.max(lines, description.split("\n").length);
        }
        return lines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * density + maxLabelLines() * paint.getFontSpacing());
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The number of circles here is the number of descriptions, whereas the library takes the
        // number of states from its max state number; with no descriptions this stub draws
        // nothing.
        int count = stateDescriptions.length;
        if (count == 0) {
            return;
        }
        float radius = 10 * density;
        float centerY = 4 * density + radius;
        float step = (float) getWidth() / count;
        for (int i = 0; i < count; i++) {
            float centerX = step * i + step / 2;
            boolean reached = i < currentStateNumber;
            paint.setColor(reached ? Color.rgb(0x15, 0x65, 0xC0) : Color.GRAY);
            if (i > 0) {
                paint.setStrokeWidth(2 * density);
                canvas.drawLine(centerX - step + radius, centerY, centerX - radius, centerY, paint);
            }
            paint.setStyle(reached ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(reached ? Color.WHITE : Color.GRAY);
            canvas.drawText(String.valueOf(i + 1), centerX, centerY + paint.getTextSize() / 3,
                    paint);
            paint.setColor(i + 1 == currentStateNumber ? Color.BLACK : Color.DKGRAY);
            float lineY = centerY + radius + paint.getFontSpacing();
            for (String line : stateDescriptions[i].split("\n")) {
                canvas.drawText(line.trim(), centerX, lineY, paint);
                lineY += paint.getFontSpacing();
            }
        }
    }
}
