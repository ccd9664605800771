/*
 * Shows a draggable icon through the activity's window manager, snaps it to the left or right
 * screen edge, and opens a row of menu items beside it on click. The touch listener moves the icon
 * and, on a drag release, snaps it and saves its position. A click toggles the menu on the side
 * that faces the screen centre. hideRunnable runs three seconds after init, after a release and
 * after a menu toggle: it closes the menu, swaps in a half-edge image and stores x and y in the
 * activity's preferences.
 */
package com.elnorix.floatingView;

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

import com.elnorix.FloatWindowState;
import com.elnorix.util.ResourceUtil;

import java.lang.reflect.Field;

public class FloatingWindow {
    /**
     * Static and shared by every instance. It is set in init and cleared only by removeAllWindow,
     * so non-null means the icon is attached.
     */
    private static WindowManager windowManager;
    private Activity activity;
    private ImageView floatIcon;
    private int statusBarHeight;
    private WindowManager.LayoutParams iconParams;

    /**
     * Last finger position in screen pixels, with y measured below the status bar. It is loaded
     * from preferences in init and snapped to 0 or screenWidth when a drag is released.
     */
    private float posX;
    private float posY;
    /**
     * Point inside the icon where the finger went down. It is subtracted from posX and posY so
     * that this point stays under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float downRawX;
    private float downRawY;

    private SharedPreferences prefs;
    private Handler handler;



    private int screenWidth = 0;
    private int rightIconRes;
    private int leftIconRes;
    private int normalIconRes;

    /**
     * Static, so it is computed once, from the first activity passed to init, and kept for later
     * instances.
     */
    private static float scale;
    private int lastX;
    private int[] location = {0, 0};

    /**
     * Volatile so that the double-checked locking in getSdkInstance sees a fully built instance.
     */
    private static volatile FloatingWindow sdkInstance;


    public FloatingWindow(Activity activity) {
        this.handler = new Handler();
        this.activity = activity;
    }

    /**
     * Reuses the instance unless none exists, or the icon has been removed (windowManager null)
     * and a different activity is passed. && binds tighter than ||, so an attached instance is
     * returned even for another activity. The check is repeated inside the lock so two threads
     * cannot both create one.
     */
    public static FloatingWindow getSdkInstance(Activity activity) {
        if (sdkInstance == null || windowManager == null && sdkInstance.activity != activity) {
            synchronized (FloatingWindow.class) {
                if (sdkInstance == null || windowManager == null && sdkInstance.activity != activity) {
                    sdkInstance = new FloatingWindow(activity);
                }
            }
        }
        return sdkInstance;
    }

    /**
     * @category 初始化悬浮图标及其触摸、点击事件
     *
     */
    public void init() {

        // Returns while an icon is attached, so repeated calls add no second window.
        if (windowManager != null)
            return;
        rightIconRes = ResourceUtil.getDrawableId(activity, "elnorix_user_float_half_right_view");
        leftIconRes = ResourceUtil.getDrawableId(activity, "elnorix_user_float_half_left_view");
        normalIconRes = ResourceUtil.getDrawableId(activity, "elnorix_user_float_view");

        windowManager = activity.getWindowManager();
        iconParams = new WindowManager.LayoutParams();
        iconParams.format = PixelFormat.RGBA_8888;
        iconParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        iconParams.gravity = Gravity.LEFT | Gravity.TOP;

        floatIcon = new ImageView(activity);
        screenWidth = new ScreenAdapter(activity).screenWidth;
        // Takes the smaller axis factor. For example, a 1080x1920 screen gives widthScale 2.25 and
        // heightScale 4.0, so scale is 2.25.
        if (scale == 0) {
            if (new ScreenAdapter(activity).heightScale < new ScreenAdapter(activity).widthScale) {
                scale = new ScreenAdapter(activity).heightScale;
            } else {
                scale = new ScreenAdapter(activity).widthScale;
            }
        }

        floatIcon.setImageResource(normalIconRes);
        floatIcon.getLocationOnScreen(location);
        lastX = iconParams.x;
        //触发按键事件
        floatIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Cancels every pending auto-hide so the menu and the full image stay
                        // while the finger is down.
                        handler.removeCallbacks(hideRunnable);
                        floatIcon.setImageResource(normalIconRes);
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();

                        downRawX = event.getRawX();
                        // Every posY gets the same status bar adjustment, so the down point and
                        // later positions compare directly.
                        downRawY = event.getRawY() - getStatusBarHeight();
                        posX = event.getRawX();
                        posY = event.getRawY() - getStatusBarHeight();
                        Log.e("test",posX+"down"+posY);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        posX = event.getRawX();
                        posY = event.getRawY() - getStatusBarHeight();
                        // Any movement away from the down point closes an open menu before the
                        // icon follows the finger. This move is not saved.
                        if (posX != downRawX || posY != downRawY) {
                            hideMenu();
                        }
                        updateWindowPosition(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(hideRunnable, 3000);

                        // Exact equality with the down point means the finger never moved.
                        // Returning false lets the view's own touch handling turn the gesture into
                        // a click, which reaches the OnClickListener below.
                        if (posX == downRawX && posY == downRawY) {
                            return false; // when click, not to update the position !!!
                        } else {// update the position
                            // Snaps to the nearer edge. With screenWidth 1080 the integer half is
                            // 540, so a release at x 700 sets posX to 1080 and one at 400 sets it
                            // to 0.
                            if (posX > screenWidth / 2)
                                posX = screenWidth;
                            else
                                posX = 0;
                            // A release within icon height plus status bar height of the top
                            // resets posY to the icon height.
                            int statusbarheight = floatIcon.getHeight() + getStatusBarHeight();
                            if (event.getRawY() < statusbarheight) {
                                posY = floatIcon.getHeight();
                            }
                            updateWindowPosition(true);
                            // Consuming the release keeps a drag from also firing a click.
                            return true;
                        }
                }
                return false;
            }
        });

        // 设置悬浮窗的点击事件
        floatIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.removeCallbacks(hideRunnable);
                floatIcon.setImageResource(normalIconRes);
                floatIcon.getLocationOnScreen(location);
                Log.d("test", "location-x:" + location[0] + "--Y:" + location[1]);
                // The icon's current x picks the side: an icon on the right half opens the menu
                // toward the left, otherwise toward the right.
                lastX = iconParams.x;
                if (lastX > screenWidth / 2) {
                    showLeftMenu();
                } else {
                    showRightMenu();
                }
            }
        });

        iconParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        iconParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        prefs = activity.getPreferences(activity.MODE_PRIVATE);
        // On first run the icon starts at the right edge, half way down the screen. The keys "x"
        // and "y" are shared with hideRunnable and updateWindowPosition.
        posX = prefs.getFloat("x", new ScreenAdapter(activity).screenWidth);
        posY = prefs.getFloat("y", new ScreenAdapter(activity).screenHeight / 2);
        // These offsets are used until the first touch replaces them with the real touch point.
        touchOffsetX = 60;
        touchOffsetY = 60;
        iconParams.x = (int)posX;
        iconParams.y = (int)posY;
        windowManager.addView(floatIcon, iconParams);
        handler.postDelayed(hideRunnable, 3000);
    }

    // 隐藏菜单，将图标贴靠到屏幕边缘并保存位置
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Closes the menu, then shows the half image for the nearer edge and snaps x. On the
            // right half iconParams.x is posX itself; on the left it is posX minus touchOffsetX,
            // so posX 0 with the initial offset 60 gives -60.
            hideMenu();
            SharedPreferences.Editor editor = prefs.edit();
            if (posX < screenWidth / 2) {
                floatIcon.setImageResource(rightIconRes);
            } else {
                floatIcon.setImageResource(leftIconRes);
            }
            if (posX > screenWidth / 2) {
                // Stores the edge rather than posX, so the next init places the icon at 0 or
                // screenWidth.
                editor.putFloat("x", screenWidth);
                iconParams.x = (int)(posX);
            } else {
                editor.putFloat("x", 0);
                iconParams.x = (int)(posX - touchOffsetX);
            }
            if (windowManager != null) {
                windowManager.updateViewLayout(floatIcon, iconParams);
            }
            editor.putFloat("y", posY);
            // commit writes the preferences synchronously before returning.
            editor.commit();
        }
    };

    public void removeAllWindow() {
        // Does nothing unless the icon is attached. The menu window is removed before the icon.
        if (floatIcon != null && windowManager != null) {
            hideMenu();
            windowManager.removeView(floatIcon);
            // Clearing the static window manager lets init run again and lets getSdkInstance build
            // a new instance for another activity.
            windowManager = null;
            // 窗口已移除，不再留着这个 activity 和它的视图
            handler.removeCallbacks(hideRunnable);
            activity = null;
            floatIcon = null;
            menuContainer = null;
        }
    }

    /**
     * 获取status bar 高度
     * @return
     */
    private int getStatusBarHeight() {
        // The result is cached after the first successful lookup. While it is 0, each call retries
        // the reflection, and a failure leaves 0, so positions then use raw screen y.
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's internal status_bar_height resource id by reflection, then
                // converts it to pixels with the activity's resources.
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

    private MenuListView menuListView = null;
    private WindowManager.LayoutParams menuParams;
    private LinearLayout menuContainer;

    /**
     * 在右边显示出菜单
     */
    protected void showRightMenu() {
        // Works as a toggle: an open menu on either side is closed instead of a new one being
        // shown.
        if (menuParams != null || menuListView != null) {
            hideMenu();
        } else {
            windowManager = activity.getWindowManager();
            menuParams = new WindowManager.LayoutParams();
            menuParams.format = PixelFormat.RGBA_8888;
            menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            menuParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Places the menu just to the right of an icon at the left edge, level with the icon's
            // y.
            menuParams.x = floatIcon.getWidth();
            menuParams.y = iconParams.y;
            menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            menuListView = new MenuListView(activity, floatIcon.getHeight(),
                    scale, screenWidth, windowManager, menuParams, MenuListView.Side.RIGHT, this);
            menuContainer = new LinearLayout(activity);
            menuContainer.addView(menuListView);
            windowManager.addView(menuContainer, menuParams);
        }
        // Auto-hide is rescheduled after either toggle, so an open menu closes after three seconds
        // unless a touch or click cancels it.
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * 隐藏菜单
     */
    protected void hideMenu() {
        // Does nothing when no menu is open. Only the menu window is removed; menuContainer keeps
        // its reference until removeAllWindow.
        if (windowManager != null && menuListView != null && menuParams != null) {
            windowManager.removeView(menuContainer);
            menuParams = null;
            menuListView = null;
        }
    }

    /**
     * 左边显示菜单
     */
    protected void showLeftMenu() {
        if (menuParams != null || menuListView != null) {
            hideMenu();
        } else {
            windowManager = activity.getWindowManager();
            menuParams = new WindowManager.LayoutParams();
            menuParams.format = PixelFormat.RGBA_8888;
            menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            menuParams.gravity = Gravity.LEFT | Gravity.TOP;

            double x = screenWidth;
            // Estimates the menu width as icon width times (entries + 1), then places the menu
            // left of an icon at the right edge. For example, screenWidth 1080, icon width 100 and
            // 4 entries give 1080 - 500*0.86 - 100 = 550.
            double y = floatIcon.getWidth() * (FloatWindowState.getURLLIST().size() + 1);
            menuParams.x = (int)(x - y * 0.86 - floatIcon.getWidth());
            menuParams.y = iconParams.y;
            menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            menuListView = new MenuListView(activity, floatIcon.getHeight(),
                    scale, screenWidth, windowManager, menuParams, MenuListView.Side.LEFT, this);
            menuContainer = new LinearLayout(activity);
            menuContainer.addView(menuListView);
            windowManager.addView(menuContainer, menuParams);
        }
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * Keeps the touch point inside the icon under the finger: posX 500 with offset 40 gives x 460.
     * With shouldSave, x is stored truncated to an int, and y is stored as well.
     */
    private void updateWindowPosition(boolean shouldSave) {
        iconParams.x = (int)(posX - touchOffsetX);
        iconParams.y = (int)(posY - touchOffsetY);
        windowManager.updateViewLayout(floatIcon, iconParams);
        if (shouldSave) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("x", (int)posX);
            editor.putFloat("y", posY);
            editor.commit();
        }
    }
}
