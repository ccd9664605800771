/*
 * Recursively scales a view tree by a factor the caller passes in. Padding, positive width and
 * height, and margins are multiplied and rounded half up, and small positive results are lifted to
 * 1 px. Children come from ViewGroup's private child array, read by reflection.
 */
package com.elnorix.floatingView;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class ViewScaler {
	/**
	 * Changes the view's own LayoutParams in place, so a params object shared by several views is
	 * scaled once per view.
	 */
	private static void scaleView(View view, float scale){
		//padding缩放后在0到0.5之间时会取整为0，处理成1px即可
		view.setPadding(view.getPaddingLeft()*scale>0&&view.getPaddingLeft()*scale<0.5?1:toScaledInt(view.getPaddingLeft()*scale),
				view.getPaddingTop()*scale>0&&view.getPaddingTop()*scale<0.5?1:toScaledInt(view.getPaddingTop()*scale),
				view.getPaddingRight()*scale>0&&view.getPaddingRight()*scale<0.5?1:toScaledInt(view.getPaddingRight()*scale),
				view.getPaddingBottom()*scale>0&&view.getPaddingBottom()*scale<0.5?1:toScaledInt(view.getPaddingBottom()*scale));
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if(params==null) return;
		
		//宽度和高度数值大于0的scale到指定值，系统值（如：MATCH_PARENT）和WARP_CONTENT不进行变化
		if(params.width>0) params.width = toScaledInt(params.width*scale);
		if(params.height>0) params.height = toScaledInt(params.height*scale);
		
		if(params instanceof ViewGroup.MarginLayoutParams){
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
			//margin为0的不会进行缩放，如果margin被缩放成0.0001这样的小于0.5的数，会取整为0，处理成1px即可
			if(layoutParams.leftMargin*scale>0&&layoutParams.leftMargin*scale<0.5) layoutParams.leftMargin = 1;
			else layoutParams.leftMargin = toScaledInt(layoutParams.leftMargin*scale);
			
			if(layoutParams.rightMargin*scale>0&&layoutParams.rightMargin*scale<0.5) layoutParams.rightMargin = 1;
			else layoutParams.rightMargin = toScaledInt(layoutParams.rightMargin*scale);

			if(layoutParams.topMargin*scale>0&&layoutParams.topMargin*scale<0.5) layoutParams.topMargin = 1;
			else layoutParams.topMargin = toScaledInt(layoutParams.topMargin*scale);

			if(layoutParams.bottomMargin*scale>0&&layoutParams.bottomMargin*scale<0.5) layoutParams.bottomMargin = 1;
			else layoutParams.bottomMargin = toScaledInt(layoutParams.bottomMargin*scale);
		}
	}
	public static void relayoutViewWithScale(View view, float scale){
		// Null entries from the reflected child array end the recursion here.
		if(view == null) return;

		//scale当前view
		scaleView(view, scale);
		if(view instanceof ViewGroup){
			View[] children = null;
			//获取所有子view
			try {
				Field field = ViewGroup.class.getDeclaredField("mChildren");
				field.setAccessible(true);
				// If reflection fails, only this view is scaled.
				children = (View[]) field.get(view);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			//对所有子view进行scaleView操作
			if(children != null) {
				for (View child : children)
					relayoutViewWithScale(child, scale);
			}
		}
	}
	/**
	 * Rounds half up with no lower clamp: 0.6 gives 1, 22.5 gives 23 and 0.4 gives 0. That is why
	 * scaleView maps (0, 0.5) to 1.
	 */
	private static int toScaledInt(float f){
		BigDecimal bigDecimal = new BigDecimal(f);
		return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}
}
