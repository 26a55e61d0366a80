// Stand-in for BubbleSeekBar: a SeekBar over a float range (android:valueFrom/valueTo/stepSize) reporting float progress.
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BubbleSeekBar extends SeekBar {
    /**
     * Framework attributes read from the layout, in ascending id order as obtainStyledAttributes wants.
     * Not android:min/max: SeekBar itself reads those as int and fails on a float such as 0.25.
     */
    private static final int[] RANGE_ATTRS = {android.R.attr.stepSize, android.R.attr.valueFrom, android.R.attr.valueTo};

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    private final float min;
    private final float step;
    private OnProgressChangedListener listener;
    private boolean ready;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray range = context.obtainStyledAttributes(attrs, RANGE_ATTRS);
        min = range.getFloat(1, 0f);
        float max = Math.max(min, range.getFloat(2, 100f));
        float stepAttr = range.getFloat(0, 1f);
        range.recycle();
        step = stepAttr > 0 ? stepAttr : 1f;
        // The int progress underneath is the step index 0..steps.
        if (Build.VERSION.SDK_INT >= 26) {
            setMin(0);
        }
        setMax(Math.round((max - min) / step));
        ready = true;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int index, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onProgressChanged(BubbleSeekBar.this, intValue(), floatValue());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, intValue(), floatValue());
                }
                if (listener != null) {
                    listener.getProgressOnFinally(BubbleSeekBar.this, intValue(), floatValue());
                }
            }
        });
    }

    /** The saved state holds the raw index: it is set back as it was, without a report. */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        ready = false;
        super.onRestoreInstanceState(state);
        ready = true;
    }

    /** A whole-number value goes to setProgress(float); SeekBar's own construction sets the raw index. */
    @Override
    public synchronized void setProgress(int value) {
        if (ready) {
            setProgress((float) value);
        } else {
            super.setProgress(value);
        }
    }

    /** Moves to the step nearest {@code value}, then reports the settled value to the listener from a posted callback. */
    public void setProgress(float value) {
        int index = Math.round((value - min) / step);
        super.setProgress(Math.max(0, Math.min(getMax(), index)));
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.getProgressOnFinally(BubbleSeekBar.this, intValue(), floatValue());
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** min + index * step, in exact decimal arithmetic. */
    private BigDecimal value() {
        return new BigDecimal(Float.toString(min))
                .add(new BigDecimal(Float.toString(step)).multiply(BigDecimal.valueOf(getProgress())));
    }

    private int intValue() {
        return Math.round(value().floatValue());
    }

    /** The value rounded down to one decimal, so 0.75 reports 0.7. */
    private float floatValue() {
        return value().setScale(1, RoundingMode.FLOOR).floatValue();
    }
}
