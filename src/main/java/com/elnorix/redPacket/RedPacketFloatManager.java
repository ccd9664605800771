/*
 * Shows a draggable red-packet icon as a window over one Activity and opens a RedPacketDialog when
 * it is tapped. init adds the icon, the touch listener moves it, and three seconds after the last
 * release snapRunnable settles it and saves its position in the Activity's preferences. The static
 * windowManager field marks whether the icon is currently attached: init does nothing while it is
 * set, and removeAllWindow clears it so a later init, or getSdkInstance for another Activity, can
 * start over. Callers should fetch the instance, call init once, and call removeAllWindow before
 * the Activity goes away.
 */
package com.elnorix.redPacket;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnorix.redPacket.view.RedPacketDialog;
import com.elnorix.util.ResourceUtil;

import java.lang.reflect.Field;

public class RedPacketFloatManager{
    /**
     * Static and non-null only between init and removeAllWindow; it doubles as the "icon is shown"
     * flag.
     */
    private static WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView floatIcon;
    private float touchX;
    private float touchY;
    /**
     * Finger position inside the icon at ACTION_DOWN, subtracted when placing the window so the
     * icon stays under the same spot of the finger; 60 until the first touch.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Down position in screen x and status-bar-adjusted y; moves under 30 pixels from here count
     * as taps.
     */
    private float downRawX;
    private float downRawY;
    private static volatile RedPacketFloatManager instance;
    /**
     * Static, so it is computed by the first init only and kept for later instances.
     */
    private static float minScreenScale;
    private int leftIconId;
    private int rightIconId;
    private int pressedIconId;
    private int[] location = {0, 0};

    private SharedPreferences prefs;

    private MenuListView menuListView = null;
    private WindowManager.LayoutParams menuLayoutParams;
    private LinearLayout menuView;
    /**
     * Window x recorded when the icon is tapped.
     */
    private int lastX;
    private int statusBarHeight;
    private int screenWidth = 0;
    private Activity activity;

    public RedPacketFloatManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Because && binds tighter than ||, a new instance is made only when none exists, or when the
     * window has been removed and a different Activity asks; otherwise the current one is
     * returned.
     */
    public static RedPacketFloatManager getSdkInstance(Activity activity) {
        if (instance == null || windowManager == null && instance.activity != activity) {
            synchronized (RedPacketFloatManager.class) {
                // Checked again under the lock so two threads racing past the first test do not
                // both create an instance; the volatile field makes the new one visible to other
                // threads.
                if (instance == null || windowManager == null && instance.activity != activity) {
                    instance = new RedPacketFloatManager(activity);
                }
            }
        }
        return instance;
    }


    public void init() {
        // Prevents adding the icon twice while it is already attached.
        if (windowManager != null) {
            return;
        }
        // All three states currently use the same drawable.
        leftIconId = ResourceUtil.getDrawableId(activity, "elnorix_hb");
        rightIconId = ResourceUtil.getDrawableId(activity, "elnorix_hb");
        pressedIconId = ResourceUtil.getDrawableId(activity, "elnorix_hb");

        windowManager = activity.getWindowManager();
        this.layoutParams = new WindowManager.LayoutParams();

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        floatIcon = new ImageView(activity);
        screenWidth = new ScreenAdapter(activity).screenWidth;
        // Picks the smaller of the two scales, e.g. a height scale of 0.8 and a width scale of 1.2
        // give 0.8.
        if (minScreenScale == 0) {
            if (new ScreenAdapter(activity).heightScale < new ScreenAdapter(activity).widthScale) {
                minScreenScale = new ScreenAdapter(activity).heightScale;
            } else {
                minScreenScale = new ScreenAdapter(activity).widthScale;
            }
        }
        floatIcon.setImageResource(pressedIconId);


        floatIcon.getLocationOnScreen(location);


        final int startX = layoutParams.x;

        floatIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false for small moves lets the click listener see the gesture as a
                // tap; returning true after a real drag keeps the click from firing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://手指按下
                        // Cancels any pending snap so it cannot move the icon while the finger is
                        // down.
                        handler.removeCallbacks(snapRunnable);
                        floatIcon.setImageResource(pressedIconId);
                        offsetX = event.getX();
                        offsetY = event.getY();
                        downRawX = event.getRawX();
                        // Removes the status bar height so touchY can be used directly as the
                        // window's y.
                        downRawY = event.getRawY() - getStatusBarHeight();

                        touchX = event.getRawX();
                        touchY = event.getRawY() - getStatusBarHeight();
                        Log.e("test", touchX + "down" + touchY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        touchX = event.getRawX();
                        touchY = event.getRawY() - getStatusBarHeight();

                        // 相对x/y轴移动距离

                        if ((Math.abs(touchX - downRawX) < 30) && (Math.abs(touchY - downRawY) < 30)) {
                            // Jitter under 30 pixels on both axes is ignored and the icon does not
                            // move.
                            return false;
                        }
                        hideMenu();
                        updateWindowPosition(false);
                        break;
                    case MotionEvent.ACTION_UP:

                        // Every release schedules the snap, both after taps and after drags.
                        handler.postDelayed(snapRunnable, 3000);
                        // 对移动距离进行区间判断
                        if ((Math.abs(touchX - downRawX) < 30) && (Math.abs(touchY - downRawY) < 30)) {
                            // Same 30-pixel test as in ACTION_MOVE; a tap ends here and goes on to
                            // onClick.
                            return false;
                        }

                        // 移动窗口
                        if (touchX > screenWidth / 2) {
                            // Pins the icon to the nearer side, e.g. with screenWidth 1080 a
                            // release at x 700 gives 1080 and one at x 300 gives 0.
                            touchX = screenWidth;
                        } else {
                            touchX = 0;
                        }


                        // Released above this line, the icon is held down at its own height so it
                        // does not slip under the status bar.
                        int statusHeight =floatIcon.getHeight() + getStatusBarHeight();

                        if (event.getRawY() < statusHeight) {
                            // Y 轴小于图标高度排除
                            touchY = floatIcon.getHeight();
                        }

                        // Moves the window to the pinned spot and saves it.
                        updateWindowPosition(true);
                        return true;
                }
                return false;
            }
        });

        floatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping cancels the pending snap; the next release schedules it again.
                handler.removeCallbacks(snapRunnable);
                floatIcon.setImageResource(pressedIconId);
                floatIcon.getLocationOnScreen(location);
                Log.d("test", "location-x:" + location[0] + "--Y:" + location[1]);

                lastX = layoutParams.x;
                showRedPacketDialog(activity);
            }
        });

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Preferences are per Activity, so each Activity remembers its own icon position.
        prefs = activity.getPreferences(Activity.MODE_PRIVATE);
        // With nothing saved, the icon starts at the right edge, halfway down the screen.
        touchX = prefs.getFloat("x", new ScreenAdapter(activity).screenWidth);
        touchY = prefs.getFloat("y", new ScreenAdapter(activity).screenHeight/2);
        offsetX = 60;
        offsetY = 60;
        layoutParams.x = (int) touchX;
        layoutParams.y = (int) touchY;
        // The icon is attached to this Activity's window manager and lives only as long as that
        // Activity.
        windowManager.addView(floatIcon, layoutParams);

        // Snaps the first placement three seconds after the icon appears.
        handler.postDelayed(snapRunnable, 3000);

    }

    public void removeAllWindow() {
        // Does nothing when the icon was never added or has already been removed.
        if (floatIcon != null && windowManager != null) {
            hideMenu();
            windowManager.removeView(floatIcon);
            // Clearing the static field lets init run again and lets getSdkInstance create a fresh
            // instance for another Activity.
            windowManager = null;
            // 窗口已移除，不再留着这个 activity 和它的视图
            handler.removeCallbacks(snapRunnable);
            activity = null;
            floatIcon = null;
        }
    }

    /**
     * Created with the Looper of the thread that constructs the manager, so snapRunnable runs on
     * that thread.
     */
    Handler handler = new Handler();
    Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable both hides any menu and saves the settled position.
            hideMenu();

            //自动吸附
            SharedPreferences.Editor editor = prefs.edit();
            if (touchX < screenWidth / 2) {
                floatIcon.setImageResource(leftIconId);
            } else {
                floatIcon.setImageResource(rightIconId);
            }
            // Saves x as 0 or screenWidth; the left edge subtracts offsetX from the window x but
            // the right edge does not, e.g. touchX 0 and offsetX 40 give a window x of -40.
            if (touchX > (screenWidth / 2)) {
                editor.putFloat("x", screenWidth);
                layoutParams.x = (int) touchX;
            } else {
                editor.putFloat("x", 0);
                layoutParams.x = (int) (touchX - offsetX);
            }
            // Guards against a snap that runs after removeAllWindow has detached the icon.
            if(windowManager != null){
                windowManager.updateViewLayout(floatIcon, layoutParams);
            }
            editor.putFloat("y", touchY);
            // commit writes synchronously on this thread before returning.
            editor.commit();
        }
    };


    private int getStatusBarHeight() {
        // Cached after the first success; if reflection fails the value stays 0 and is looked up
        // again on the next call.
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's status bar dimension id through reflection and converts it
                // to pixels with this Activity's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = field.getInt(o);
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }


    private void showRedPacketDialog(Activity activity) {
        RedPacketDialog dialog = new RedPacketDialog(activity);
        dialog.show();
    }

    /**
     * 隐藏菜单选项
     */
    protected void hideMenu() {
        // Removes the menu window only when both the menu view and its layout params are set, then
        // clears them so a second call does nothing.
        if (windowManager != null && (menuListView != null) && null != (menuLayoutParams)) {
            windowManager.removeView(menuView);
            menuLayoutParams = null;
            menuListView = null;
        }
    }

    // 更新浮动窗口位置参数
    private void updateWindowPosition(boolean isAutoFlush) {
        // Offsets the finger position by its spot inside the icon, e.g. touchX 500 and offsetX 40
        // put the window at x 460.
        layoutParams.x = (int) (touchX - offsetX);
        layoutParams.y = (int) (touchY - offsetY);
        windowManager.updateViewLayout(floatIcon, layoutParams);
        // Only the final position at release is saved, not every step of the drag.
        if (isAutoFlush) {
            SharedPreferences.Editor ed = prefs.edit();
            // x is truncated to a whole number before saving; y is saved as is.
            ed.putFloat("x", (int)touchX);
            ed.putFloat("y", touchY);
            ed.commit();
        }
    }

}
