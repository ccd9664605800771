/*
 * Rescales a view tree for the current screen, using the ratio of the display width to a 480-pixel
 * reference. initMetrics records the screen size and both ratios at construction.
 * resetViewWithScale then scales the given view and walks its children recursively through the
 * ViewGroup's private child array, calling scaleView on each. scaleView multiplies padding,
 * positive width and height, and margins by widthScale, rounding half up through
 * convertFloatToInt. Values are changed in place, so running it twice over the same tree scales
 * twice.
 */
package com.elnorix.redPacket;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class ScreenAdapter {

    public float widthScale;
    public float heightScale;

    public int screenWidth;
    public int screenHeight;

    private boolean scaled = false;
    private DisplayMetrics metrics;

    public ScreenAdapter(Activity activity) {
        initMetrics(activity);
    }

    private void initMetrics(Activity activity) {
        metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        // Both ratios are relative to 480 pixels: a 1080 by 1920 screen gives widthScale 2.25 and
        // heightScale 4.0.
        heightScale = screenHeight / 480f;
        widthScale = screenWidth / 480f;

    }

    /**
     * Rounds half up, except that any value strictly between 0 and 1 becomes 1, so a small
     * positive size never collapses to 0. For example, 22.5 gives 23, 0.3 gives 1, -6.75 gives -7
     * and -0.3 gives 0.
     */
    public int convertFloatToInt(float value) {
        BigDecimal decimal = new BigDecimal(value);

        if (value > 0 && value < 1) {
            return 1;
        }

        return decimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }


    public void resetViewWithScale(View view) {
        if (view == null) {
            return;
        }

        if (!scaled) {
            scaled = true;
        }

        scaleView(view);

        if (view instanceof ViewGroup) {
            // The children come from ViewGroup's private mChildren array, read by reflection. If
            // the field lookup or access fails, the exception is printed and only this view is
            // scaled.
            View[] views = null;

            try {
                try {
                    Field childrenField = ViewGroup.class.getDeclaredField("mChildren");
                    childrenField.setAccessible(true);
                    views = (View[]) childrenField.get(view);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (views != null) {
                // Any null slot in the array reaches the recursive call and returns at the null
                // check at its top.
                for (View child : views) {
                    resetViewWithScale(child);
                }
            }
        }

    }


    private void scaleView(View view) {
        // Padding uses widthScale on all four sides. A product strictly between 0 and 0.5 is
        // forced to 1; convertFloatToInt would also give 1 there, so both paths agree.
        boolean left = view.getPaddingLeft() * widthScale > 0 && view.getPaddingLeft() * widthScale < 0.5;
        boolean top = view.getPaddingTop() * widthScale > 0 && view.getPaddingTop() * widthScale < 0.5;
        boolean right = view.getPaddingRight() * widthScale > 0 && view.getPaddingRight() * widthScale < 0.5;
        boolean bottom = view.getPaddingBottom() * widthScale > 0 && view.getPaddingBottom() * widthScale < 0.5;
        view.setPadding(left ? 1 : convertFloatToInt(view.getPaddingLeft() * widthScale),
                top ? 1 : convertFloatToInt(view.getPaddingTop() * widthScale),
                right ? 1 : convertFloatToInt(view.getPaddingRight() * widthScale),
                bottom ? 1 : convertFloatToInt(view.getPaddingBottom() * widthScale));

        // Layout params are edited in place; a view with no params keeps only its new padding.
        ViewGroup.LayoutParams params = view.getLayoutParams();


        if (params == null) {
            return;
        }

        // Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and 0 pass through
        // unchanged. Height uses widthScale as well. With widthScale 2.25, a 40-pixel width
        // becomes 90.
        if (params.width > 0) {
            params.width = convertFloatToInt(params.width * widthScale);
            // resize
        }
        if (params.height > 0) {
            params.height = convertFloatToInt(params.height * widthScale);
            // resize
        }

        // Margins follow the same rule as padding, and negative margins are scaled too: -3 at 2.25
        // gives -6.75, which becomes -7.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            // scale margin area.
            if (mlp.leftMargin * widthScale > 0 && mlp.leftMargin * widthScale < 0.5) {
                mlp.leftMargin = 1;
            } else {
                mlp.leftMargin = convertFloatToInt(mlp.leftMargin * widthScale);
            }
            if (mlp.rightMargin * widthScale > 0 && mlp.rightMargin * widthScale < 0.5) {
                mlp.rightMargin = 1;
            } else {
                mlp.rightMargin = convertFloatToInt(mlp.rightMargin * widthScale);
            }

            if (mlp.topMargin * widthScale > 0 && mlp.topMargin * widthScale < 0.5) {
                mlp.topMargin = 1;
            } else {
                mlp.topMargin = convertFloatToInt(mlp.topMargin * widthScale);
            }

            if (mlp.bottomMargin * widthScale > 0 && mlp.bottomMargin * widthScale < 0.5) {
                mlp.bottomMargin = 1;
            } else {
                mlp.bottomMargin = convertFloatToInt(mlp.bottomMargin * widthScale);
            }
        }

    }

}
