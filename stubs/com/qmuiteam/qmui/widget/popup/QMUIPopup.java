// Stand-in for QMUI's QMUIPopup: a PopupWindow with a white background shown below or above an anchor view.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class QMUIPopup {
    /** Shown above the anchor; any other direction shows it below. */
    private static final int DIRECTION_TOP = 0;

    private final PopupWindow window;
    private int direction;
    /** Remembered only; the window keeps the platform's default animation. */
    private int animStyle;
    private View contentView;

    public QMUIPopup(Context context, int direction) {
        this.direction = direction;
        window = new PopupWindow(context);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        window.setBackgroundDrawable(background);
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void show(View anchor) {
        if (window.isShowing()) {
            window.dismiss();
        }
        window.setContentView(contentView);
        // The given direction is always followed, with no arrow, whereas QMUI's popup draws an
        // arrow at the anchor and switches side when the preferred one lacks room.
        if (direction == DIRECTION_TOP) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            window.showAsDropDown(anchor, 0, -(anchor.getHeight() + contentView.getMeasuredHeight()));
        } else {
            window.showAsDropDown(anchor);
        }
    }
}
