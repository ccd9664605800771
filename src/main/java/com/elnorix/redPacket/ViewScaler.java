/*
 * Scales a view tree by a factor the caller supplies, rather than one taken from the display.
 * relayoutViewWithScale scales one view and then recurses into the children of any ViewGroup, read
 * from its private mChildren array by reflection. scaleView multiplies padding, positive width and
 * height, and all margins by the one factor, rounding half up through roundToInt.
 */
package com.elnorix.redPacket;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class ViewScaler {

    private static void scaleView(View view, float scale) {
        // roundToInt would turn a product below 0.5 into 0, so a positive product under 0.5 is
        // forced to 1 to keep the padding nonzero. With scale 0.4, a padding of 1 gives 0.4 and
        // becomes 1, while 3 gives 1.2 and rounds to 1.
        boolean left = view.getPaddingLeft() * scale > 0 && view.getPaddingLeft() * scale < 0.5;
        boolean top = view.getPaddingTop() * scale > 0 && view.getPaddingTop() * scale < 0.5;
        boolean right = view.getPaddingRight() * scale > 0 && view.getPaddingRight() * scale < 0.5;
        boolean bottom = view.getPaddingBottom() * scale > 0 && view.getPaddingBottom() * scale < 0.5;


        view.setPadding(left ? 1 : roundToInt(view.getPaddingLeft() * scale),
                top ? 1 : roundToInt(view.getPaddingTop() * scale),
                right ? 1 : roundToInt(view.getPaddingRight() * scale),
                bottom ? 1 : roundToInt(view.getPaddingBottom() * scale));

        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params == null) {
            return;
        }

        // Negative sizes such as MATCH_PARENT and WRAP_CONTENT, and 0, are left alone. With scale
        // 1.5, a height of 25 becomes 37.5 and rounds to 38.
        if (params.width > 0)
            params.width = roundToInt(params.width * scale);
        if (params.height > 0)
            params.height = roundToInt(params.height * scale);

        // Margins get the same under-0.5 rule as padding, so a 1-pixel margin at scale 0.4 stays 1
        // instead of becoming 0.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            // scale margin area.
            if(mlp.leftMargin * scale > 0 && mlp.leftMargin * scale < 0.5) {
                mlp.leftMargin = 1;
            } else {
                mlp.leftMargin = roundToInt(mlp.leftMargin * scale);
            }
            if(mlp.rightMargin * scale > 0 && mlp.rightMargin * scale < 0.5) {
                mlp.rightMargin = 1;
            } else {
                mlp.rightMargin = roundToInt(mlp.rightMargin * scale);
            }

            if(mlp.topMargin * scale > 0 && mlp.topMargin * scale < 0.5) {
                mlp.topMargin = 1;
            } else {
                mlp.topMargin = roundToInt(mlp.topMargin * scale);
            }

            if(mlp.bottomMargin * scale > 0 && mlp.bottomMargin * scale < 0.5) {
                mlp.bottomMargin = 1;
            } else {
                mlp.bottomMargin = roundToInt(mlp.bottomMargin * scale);
            }
        }
    }

    public static void relayoutViewWithScale(View view, float scale) {
        if (view == null) {
            return;
        }

        // scale this view first.
        ViewScaler.scaleView(view, scale);

        View[] views = null;

        // if view is view group, then scale the child views.
        if (view instanceof ViewGroup) {
            try {
                Field childrenField = ViewGroup.class.getDeclaredField("mChildren");
                childrenField.setAccessible(true);
                // If reflection fails, the exception is printed, views stays null and only this
                // view is scaled.
                views = (View[]) childrenField.get(view);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (views != null) {
            // The array may include null slots; each one returns at the null check on entry.
            for (View child : views) {
                ViewScaler.relayoutViewWithScale(child, scale);
            }
        }
    }

    // round float number half up to int.
    private static int roundToInt(float value) {
        // new BigDecimal(float) uses the exact binary value, so under HALF_UP 2.5 rounds to 3 and
        // -2.5 rounds to -3.
        return new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }
}
