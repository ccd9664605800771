/*
 * Process-wide singleton that obtains one Advertise from AdvertiseFactory when it is first created
 * and forwards each lifecycle call to it. Every forwarding method checks for null first, so when
 * the config names no class or the class cannot be created, every call does nothing.
 */
package com.elnorix.NXBAdvertise;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.elnorix.bean.GameRoleBean;

public class AdvertiseManager {

    /**
     * Fixed at construction; null when the factory could not produce an implementation.
     */
    private Advertise advertise;
    private static AdvertiseManager manager;

    /**
     * Reads the config and creates the implementation at once, so the first defaultManager call
     * pays the reflection cost.
     */
    private AdvertiseManager(Context context) {
        Log.e("SHLog", "ready to get");
        advertise = AdvertiseFactory.GetAdvertise(context);
        Log.e("SHlog", "finished getting");
    }

    /**
     * Only the Context of the first call is used to read the config; once the instance exists,
     * later Contexts are ignored. The inner check stops two threads that both saw null from
     * creating two managers.
     */
    public static AdvertiseManager defaultManager(Context context){
        if(manager == null)
            synchronized (AdvertiseManager.class){
                if(manager == null)
                    manager = new AdvertiseManager(context);
            }
        return manager;
    }

    public void advertiseInit(Activity activity){
        Log.e("SHLog", "in advertiseInit");
        if (advertise != null)
            advertise.advertiseInit(activity);
    }

    public void advertiseInitInApplication(Application application){
        if (advertise != null)
            advertise.advertiseInitInApplication(application);
    }

    public void login(Activity activity){
        if (advertise != null)
            advertise.login(activity);
    }

    public void registration(Activity activity){
        if (advertise != null)
            advertise.registration(activity);
    }

    public void setUpdateLevel(Activity activity, GameRoleBean gameRoleBean) {
        if (advertise != null)
            advertise.setUpdateLevel(activity, gameRoleBean);
    }

    public void callPayment(Activity activity, AdvertisePaymentInfo info) {
        if (advertise != null)
            advertise.callPayment(activity, info);
    }

    public void exitGame(Activity activity, GameRoleBean roleBean){
        if (advertise != null)
            advertise.exitGame(activity,roleBean);
    }

    public void active(Activity activity){
        if (advertise != null)
            advertise.active(activity);
    }

    public void paymentFinish(Activity activity, AdvertisePaymentInfo info){
        if (advertise != null)
            advertise.paymentFinish(activity,info);
    }

    public void onPause(Activity activity){
        if (advertise != null)
            advertise.onPause(activity);
    }

    public void onResume(Activity activity){
        if (advertise != null)
            advertise.onResume(activity);
    }
}
