/*
 * Builds the horizontal strip of menu icons shown beside the floating icon, one per entry in
 * FloatWindowState's URL list. The full constructor sizes the strip from the icon height and
 * scale. It adds one ImageView per entry, whose numeric id picks the image and a status string,
 * then scales the whole tree with ViewScaler. Clicking an item starts UserCenterActivity for a
 * result, with a bundle holding that status and the entry's url.
 */
package com.elnorix.floatingView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnorix.FloatWindowState;
import com.elnorix.usercenter.activity.UserCenterActivity;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.Utils;

import java.util.Map;

/**
 * 悬浮菜单栏，根据配置的菜单列表添加对应的图标
 */
public class MenuListView extends LinearLayout {

    /**
     * Each field holds the last item created for its id. A list with a repeated id adds both
     * views, but only the later one is kept here.
     */
    private ImageView userCenterIcon;
    private ImageView giftIcon;
    private ImageView gameIcon;
    private ImageView serviceIcon;
    private ImageView bbsIcon;

    /**
     * The plain constructors create an empty strip; only the full constructor adds items.
     */
    public MenuListView(Context context) {
        super(context);
    }

    private void layoutMenu(final Activity context, final int childViewSize,
                            final float scale, final float screenWidth, Side side, WindowManager.LayoutParams menuWindowParams) {
        // Height is divided by scale here because ViewScaler multiplies it back. For example, icon
        // height 135 and scale 2.25 give 60, which is scaled back to 135.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (childViewSize / scale));
        this.setLayoutParams(mParams);
        this.setGravity(android.view.Gravity.CENTER);

        //设置浮动窗口背景
        this.setBackgroundResource(ResourceUtil.getDrawableId(context, "elnorix_radius_rect_btn_white"));

        //添加子view
        LinearLayout.LayoutParams childparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Entries are added in list order, and an empty list leaves only the background. All items
        // share one WRAP_CONTENT params object, which is negative and passes through the scaling
        // unchanged.
        for (int i = 0; i < FloatWindowState.getURLLIST().size(); i++) {
            Map mWebsite = FloatWindowState.getJsonData(FloatWindowState.getURLLIST().get(i));
            addMenuItem(mWebsite, context, childparams);
        }

        // Scales padding, positive sizes and margins of the strip and every item by the same
        // factor.
        ViewScaler.relayoutViewWithScale(this, scale);
    }

    @Override
    public void startAnimation(Animation animation) {
        // Requests a redraw after the animation starts; postInvalidate may be called from any
        // thread.
        super.startAnimation(animation);
        postInvalidate();
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Items are added here, at construction, so FloatWindowState's list must be filled before the
     * menu is created.
     */
    public MenuListView(final Activity context, final int childViewSize,
                        final float scale, final float screenWidth,
                        WindowManager windowManager, WindowManager.LayoutParams menuWindowParams,
                        Side side, FloatingWindow floatingWindow) {
        super(context);
        layoutMenu(context, childViewSize, scale, screenWidth, side, menuWindowParams);
    }

    /**
     * FloatingWindow passes LEFT from showLeftMenu and RIGHT from showRightMenu.
     */
    public enum Side {
        LEFT,
        RIGHT
    }

    /**
     * 根据type添加对应的view，并定义其点击事件（即跳转对应的view）
     * @param map
     * @param context
     * @param childparams
     */
    private void addMenuItem(Map map, final Context context, LayoutParams childparams) {
        // id is read through toString, so a number and a numeric string both work. A non-numeric
        // id throws NumberFormatException, and an absent "id" or "url" throws
        // NullPointerException.
        int mType = Integer.valueOf(map.get("id").toString());
        final String url = map.get("url").toString();
        // Ids 0 to 4 each add one item with its own image and status string; any other id adds
        // nothing.
        switch (mType) {
            case 0: //user
                userCenterIcon = new ImageView(context);
                userCenterIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "usercenter");
                        bundle.putString("url", url);
                        // The cast holds because layoutMenu always receives an Activity. url is
                        // captured per item, so each click sends its own entry's url.
                        Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
                    }
                });
                userCenterIcon.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_usercenter"));
                userCenterIcon.setLayoutParams(childparams);
                this.addView(userCenterIcon);
                break;
            case 1: //gift
                giftIcon = new ImageView(context);
                giftIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "gift");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
                    }
                });
                giftIcon.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_gift"));
                giftIcon.setLayoutParams(childparams);
                this.addView(giftIcon);
                break;
            case 2: //game
                gameIcon = new ImageView(context);
                gameIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "game");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
                    }
                });
                gameIcon.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_game"));
                gameIcon.setLayoutParams(childparams);
                this.addView(gameIcon);
                break;
            case 3: //service
                serviceIcon = new ImageView(context);
                serviceIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "service");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
                    }
                });
                serviceIcon.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_service"));
                serviceIcon.setLayoutParams(childparams);
                this.addView(serviceIcon);
                break;
            case 4: //bbs
                bbsIcon = new ImageView(context);
                bbsIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "bbs");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity)context, UserCenterActivity.class, bundle, 0, 101);
                    }
                });
                bbsIcon.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_bbs"));
                bbsIcon.setLayoutParams(childparams);
                this.addView(bbsIcon);
                break;
            default:
                break;
        }
    }
}
