/*
 * Builds a horizontal strip of image buttons for a floating menu, one per entry in
 * FloatWindowState's URL list. Each entry is read as a map with "id" and "url"; ids 0 to 4 pick an
 * icon and a "status" label, and a tap opens UserCenterActivity with that status and the entry's
 * url. The full constructor is the only path that fills the menu; the three standard constructors
 * leave it empty. After all items are added, ViewScaler rescales the whole strip by the given
 * factor.
 */
package com.elnorix.redPacket;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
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
 * The five button fields keep only the last button made for each id; if the list repeats an id,
 * earlier buttons stay in the layout but lose their field reference.
 */
public class MenuListView extends LinearLayout {
    private ImageView userCenterButton;
    private ImageView giftButton;
    private ImageView gameButton;
    private ImageView serviceButton;
    private ImageView bbsButton;

    /**
     * Edge of the screen the menu is attached to.
     */
    public enum Edge {
        LEFT,
        RIGHT,
    }

    /**
     * Height is mWidth divided by factor before rescaling, e.g. mWidth 120 and factor 1.5 give a
     * 80-pixel-high strip.
     */
    private void setupMenu(final Activity activity, int mWidth, float factor, final float lastScreenScale, Edge edge, WindowManager.LayoutParams mLayoutParams) {

        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (mWidth / factor)));

        this.setGravity(Gravity.CENTER);
        this.setBackgroundResource(ResourceUtil.getDrawableId(activity, "elnorix_radius_rect_btn_white"));


        // One params object is shared by every item, so all buttons wrap their icon with no extra
        // margins.
        LayoutParams mMenuItemLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


        // Items are added in list order, so the list order decides the left-to-right order of the
        // buttons.
        for (int i = 0; i < FloatWindowState.getURLLIST().size(); i++) {
            Map map = FloatWindowState.getJsonData(FloatWindowState.getURLLIST().get(i));
            addMenuItem(map, activity, mMenuItemLayoutParams);
        }
        // Runs after the loop so the scaling covers every button just added.
        ViewScaler.relayoutViewWithScale(this, factor);
    }

    /**
     * Schedules a redraw after starting the animation so its first frame shows without waiting for
     * another invalidation.
     */
    @Override
    public void startAnimation(Animation animation) {
        super.startAnimation(animation);
        postInvalidate();
    }

    /**
     * Creates an empty strip; setupMenu is only called from the full constructor.
     */
    public MenuListView(Context context) {
        super(context);
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the menu at once from the current URL list; later changes to that list are not picked
     * up.
     */
    public MenuListView(Activity activity, int mWidth, float factor,
                        final float lastScreenScale, WindowManager mWM,
                        WindowManager.LayoutParams mLayoutParams, Edge edge,
                        RedPacketFloatManager floatManager) {

        super(activity);

        setupMenu(activity, mWidth, factor, lastScreenScale, edge, mLayoutParams);
    }


    /**
     * Both keys must be present: a missing "id" or "url" throws NullPointerException, and an "id"
     * that is not an integer string throws NumberFormatException.
     */
    private void addMenuItem(Map map, Context context, LayoutParams
            mMenuItemLayoutParams) {

        int id = Integer.valueOf(map.get("id").toString());
        final String url = map.get("url").toString();
        // Ids outside 0 to 4 fall to default and add no view, so unknown entries are silently
        // skipped.
        switch (id) {
            case 0:
                userCenterButton = new ImageView(context);
                userCenterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();

                        bundle.putString("status", "usercenter");
                        bundle.putString("url", url);
                        // The cast requires the context to be an Activity; setupMenu always passes
                        // its Activity here.
                        Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle,
                                0, 101);

                    }
                });
                userCenterButton.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_usercenter"));
                userCenterButton.setLayoutParams(mMenuItemLayoutParams);
                this.addView(userCenterButton);
                break;
            case 1:
                giftButton = new ImageView(context);
                giftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();

                        bundle.putString("status", "gift");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle,
                                0, 101);
                    }
                });
                giftButton.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_gift"));
                giftButton.setLayoutParams(mMenuItemLayoutParams);
                this.addView(giftButton);
                break;
            case 2:
                gameButton = new ImageView(context);
                gameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();

                        bundle.putString("status", "game");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle,
                                0, 101);
                    }
                });
                gameButton.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_game"));
                gameButton.setLayoutParams(mMenuItemLayoutParams);
                this.addView(gameButton);
                break;
            case 3:
                serviceButton = new ImageView(context);
                serviceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();

                        bundle.putString("status", "service");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle,
                                0, 101);
                    }
                });
                serviceButton.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_service"));
                serviceButton.setLayoutParams(mMenuItemLayoutParams);
                this.addView(serviceButton);
                break;
            case 4:
                bbsButton = new ImageView(context);
                bbsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();

                        bundle.putString("status", "bbs");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle,
                                0, 101);
                    }
                });
                bbsButton.setImageResource(ResourceUtil.getDrawableId(context, "elnorix_float_bbs"));
                bbsButton.setLayoutParams(mMenuItemLayoutParams);
                this.addView(bbsButton);
                break;
            default:
                break;
        }
    }

}
