/*
 * Reads the display size and derives per-axis factors by dividing by 480. It can then rescale a
 * view tree's padding, sizes and margins by the width factor. resetViewWithScale walks the
 * children by reading ViewGroup's private child array through reflection. convertFloatToInt rounds
 * half up and lifts small positive values to 1.
 */
package com.elnorix.floatingView;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class ScreenAdapter {

	private DisplayMetrics displayMetrics;
	private boolean scaled = false; // 是否经过缩放
	/**
	 * For example, a screen 1080 px wide gives 2.25.
	 */
	public float widthScale;
	public float heightScale;
	public int screenWidth;
	public int screenHeight;

	public ScreenAdapter(Activity c) {
		initMetrics(c);
	}

	/**
	 * @category 获取screen的一些参数
	 * @param c
	 *            context
	 *
	 */
	private void initMetrics(Activity c) {
		displayMetrics = c.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels; // 宽,
		screenHeight = displayMetrics.heightPixels; // 高
		heightScale = screenHeight / 480f;
		widthScale = screenWidth / 480f;
	}

	/**
	 * Values strictly between 0 and 1 return 1. Others round half up, away from zero, so 22.5
	 * gives 23 and -2.5 gives -3.
	 */
	public int convertFloatToInt(float value) {
		BigDecimal decimal = new BigDecimal(value);
		return value > 0 && value < 1 ? 1 : decimal.setScale(0, BigDecimal.ROUND_HALF_UP).// 根据指定的舍入模式舍入
				// ROUND_HALF_UP:向“最近的”数字舍入，如果与两个相邻数字的距离相等，则向上舍入。
				intValue(); // 返回 Value 的int数值
	}

	public void resetViewWithScale(View root) {
		if (root == null)
			return;
		if (!scaled) {
			scaled = true;
		}
		scaleView(root);
		if (root instanceof ViewGroup) {
			// 获取所有子view 设置大小
			View[] children = null;
			// If the field lookup fails, only the root is scaled. Null slots in the array are
			// skipped by the null check at the top.
			try {
				Field field = ViewGroup.class.getDeclaredField("mChildren");
				field.setAccessible(true);
				children = (View[])field.get(root);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			if (children != null) {
				for (View child : children) {
					resetViewWithScale(child);
				}
			}
		}
	}

	/**
	 * @category scale 视图view
	 * @param root
	 */
	private void scaleView(View root) {
		// All four paddings use widthScale; for example, padding 10 at 2.25 gives 23.
		// convertFloatToInt already lifts (0, 1) to 1, so the 0.5 guard gives the same result.
		int scaledleft = (root.getPaddingLeft() * widthScale > 0 && root.getPaddingLeft() * widthScale < 0.5) ? 1
				: convertFloatToInt(root.getPaddingLeft() * widthScale);// 四舍五入取整（ROUND_HALF_UP）
		int scaledright = (root.getPaddingRight() * widthScale > 0 && root.getPaddingRight() * widthScale < 0.5) ? 1
				: convertFloatToInt(root.getPaddingRight() * widthScale);

		root.setPadding(scaledleft,
				(root.getPaddingTop() * widthScale > 0 && root.getPaddingTop() * widthScale < 0.5) ? 1 : convertFloatToInt(root.getPaddingTop() * widthScale),
				scaledright,
				(root.getPaddingBottom() * widthScale > 0 && root.getPaddingBottom() * widthScale < 0.5) ? 1 : convertFloatToInt(root.getPaddingBottom() * widthScale));

		ViewGroup.LayoutParams params = root.getLayoutParams();
		if (params == null)
			return;
		// Only positive sizes scale; MATCH_PARENT and WRAP_CONTENT are negative and stay as they
		// are. Height also uses widthScale, so the aspect ratio is kept.
		if (params.width > 0)
			params.width = convertFloatToInt(params.width * widthScale);
		if (params.height > 0)
			params.height = convertFloatToInt(params.height * widthScale);
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)params;
			if (layoutParams.leftMargin * widthScale > 0 && layoutParams.leftMargin * widthScale < 0.5)
				layoutParams.leftMargin = 1;
			else
				layoutParams.leftMargin = convertFloatToInt(layoutParams.leftMargin * widthScale);
			if (layoutParams.rightMargin * widthScale > 0 && layoutParams.rightMargin * widthScale < 0.5)
				layoutParams.rightMargin = 1;
			else
				layoutParams.rightMargin = convertFloatToInt(layoutParams.rightMargin * widthScale);
			if (layoutParams.topMargin * widthScale > 0 && layoutParams.topMargin * widthScale < 0.5)
				layoutParams.topMargin = 1;
			else
				layoutParams.topMargin = convertFloatToInt(layoutParams.topMargin * widthScale);
			if (layoutParams.bottomMargin * widthScale > 0 && layoutParams.bottomMargin * widthScale < 0.5)
				layoutParams.bottomMargin = 1;
			else
				layoutParams.bottomMargin = convertFloatToInt(layoutParams.bottomMargin * widthScale);
		}
	}

}
