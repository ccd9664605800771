/*
 * Builds the Advertise implementation named by the NAME key of a config asset: Utils reads the
 * class name, Class.forName loads it and its no-argument constructor creates it, and any failure
 * is printed and turns into a null result. A separate helper scans an APK's zip entries for a
 * META-INF entry whose name carries an AdviseType- number, and caches the matching AdvertiseType
 * in a static field.
 */
package com.elnorix.NXBAdvertise;

import android.content.Context;
import android.util.Log;

import com.elnorix.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AdvertiseFactory {
    private static String TAG = "AdvertiseFactory";
    private static String PREFIX = "AdviseType-";

    private AdvertiseFactory() {
    }

    //配置文件名
    public static Advertise GetAdvertise(Context context) {
        // Uses the same asset name that Advertise.getParamFromCnfByName reads.
        Log.e("SHLog", "get ad");
        return GetAdvertise(context, "elnorix_rhAdParam.cnf");
    }

    /**
     * Cached result of GetTypeFromApk, shared by all callers; once it is set, later calls return
     * it without reopening the APK.
     */
    private static AdvertiseType type;

    private static AdvertiseType GetTypeFromApk(String apkPath) {
            // Double-checked: the unsynchronized test skips locking once a type is cached, and the
            // second test inside the lock stops two threads from both scanning.
            if(type == null) {//如果没有值则进入到同步任务区
                synchronized (AdvertiseFactory.class) {//同步阻塞    保证多线程下的数据安全
                    if (type == null){ // 也需要判断一次  这里是为了再次验证类型是否为空
                        File apkfile=new File(apkPath);
                        if(!apkfile.exists()) {
                            // Returns null without caching, so a later call retries the scan.
                            return null;
                        }

                        try {
                            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(apkPath));
                            ZipEntry ze = null;
                            while ((ze = zipInputStream.getNextEntry()) != null) {
                                // The scan ends at the first directory entry, so only file entries
                                // listed before it are examined.
                                if (ze.isDirectory()) {
                                    // 遇到目录条目即停止查找
                                    break;
                                } else {
                                    String entryname = ze.getName();
                                    if (entryname.contains("META-INF")){
                                        if(entryname.contains(PREFIX)){
                                            // An entry such as "META-INF/AdviseType-1" splits into
                                            // "META-INF/" and "1", which gives 1 and so TouTiao; 0
                                            // gives GDT, and any other number leaves the cache
                                            // null.
                                            String[] adtypes = entryname.split(PREFIX);
                                            if(adtypes.length >= 2){
                                                int adtype = Integer.valueOf(adtypes[1]);
                                                switch (adtype){
                                                    case 0:
                                                        type = AdvertiseType.GDT;
                                                        break;
                                                    case 1:
                                                        type = AdvertiseType.TouTiao;
                                                        break;
                                                    default:
                                                        type = null;
                                                        break;
                                                }
                                            }
                                            // Stops after the first entry carrying the prefix,
                                            // whether or not its number mapped to a type.
                                            break;
                                        }
                                    }
                                }
                                }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return type;
    }

    //配置文件名
    public static Advertise GetAdvertise(Context context, String cnfname) {
        String className = Utils.getParamCnfValuebyKey(context,cnfname,"NAME");
        // No NAME value means no implementation, and callers get null.
        if(className==null||className.equals(""))return null;
        Advertise advertise = null;
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> constructor=cls.getDeclaredConstructor();
            // Allows a private no-argument constructor as well.
            constructor.setAccessible(true);
            // A class that is not an Advertise throws ClassCastException here, which the final
            // catch turns into a null result.
            advertise = (Advertise)constructor.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertise;
    }

    public enum AdvertiseType {
        GDT, // 广点通
        TouTiao // 字节头条
    }
}
