/*
 * Defines empty hook methods for game lifecycle events (init in an Activity or the Application,
 * login, registration, level update, payment start and finish, exit, pause, resume) that a
 * subclass overrides, plus a helper that looks up a value in the bundled asset config file.
 */
package com.elnorix.NXBAdvertise;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elnorix.bean.GameRoleBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Advertise {
    
    public void advertiseInit(Activity activity){

    }

    public void advertiseInitInApplication(Application application){

    }

    public void login(Activity activity){

    }

    public void registration(Activity activity){

    }

    public void setUpdateLevel(Activity activity, GameRoleBean gameRoleBean){

    }

    public void callPayment(Activity activity, AdvertisePaymentInfo info) {
    }

    public void exitGame(Activity activity, GameRoleBean gameRoleBean){

    }

    public void active(Activity activity){

    }

    public void paymentFinish(Activity activity, AdvertisePaymentInfo info){

    }

    public void onPause(Activity activity){

    }

    public void onResume(Activity activity){

    }

    /**
     * Scans the asset line by line and returns everything after the first '=' of the first line
     * that contains searchKey anywhere, so "NAME=com.a.B" gives "com.a.B"; returns "" when no line
     * matches.
     */
    protected String getParamFromCnfByName(Context context, String searchKey) {
        String filtStr="";
        InputStream is = null;
        try {
            is = context.getAssets().open("elnorix_rhAdParam.cnf");
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String line = "";
        try {
            while ((line = reader.readLine()) != null){
                if(line.contains(searchKey)){
                    // A matching line with no '=' makes indexOf return -1, so the whole line is
                    // returned.
                    filtStr=line.substring(line.indexOf("=")+1,line.length());
                    break;
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filtStr;
    }
}
