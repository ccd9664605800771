/*
 * Asks the server whether a hot-fix package applies to this SDK build, then fetches, unpacks and
 * checks it. hotFixRequest opens the "hotfix" preferences, sets the dex paths, posts the device
 * model and versions, and passes the parsed fix_ver, mix_ver and hot_update_url to judge. judge
 * downloads, keeps or deletes the dex directory. A download reports back through onDownloadResult,
 * which unzips the archive, compares each dex file's MD5 with its .txt companion and records the
 * result. hotFixRequest must run first, because judge and onDownloadResult use the preferences and
 * paths it sets.
 */
package com.elnorix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.elnorix.util.HttpRequester;
import com.elnorix.util.HttpResponseHandler;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one instance per activity, and it passes itself to DexDownloader as the HotFixListener,
 * so download results come back to onDownloadResult on the same object and its fields.
 */
public class HotFixManager implements HotFixListener{
    private Activity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private String fixVersion;
    private String mixVersion;
    private String hotFixUrl;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile HotFixManager instance;
    private String dexDir;
    /**
     * onDownloadResult opens saveDir + "/" + zipName, so this must be the same name that is passed
     * to downLoad.
     */
    private String zipName="dex.zip";
    private String saveDir;
    private DexDownloader downloader;
    /**
     * Every retry path in onDownloadResult shares this counter, and only a new instance resets it.
     * The ++retryCount >= 5 test lets failures 1 to 4 start a new download and stops at the fifth,
     * so an instance retries at most four times.
     */
    private int retryCount=0;
    
    public HotFixManager(Activity activity){
        this.activity = activity;
    }

    public static HotFixManager getInstance(Activity activity){
        // A different activity replaces the singleton, which starts a fresh retryCount and clears
        // the version and path state. The second check inside the lock stops two threads from both
        // creating an instance.
        if(instance==null || instance.activity!=activity){
            synchronized (HotFixManager.class){
                if(instance==null || instance.activity!=activity){
                    instance = new HotFixManager(activity);
                }
            }
        }
        return instance;
    }
    
    public void hotFixRequest(){
        // judge and onDownloadResult reuse prefs and prefsEditor, so calling either before this
        // method would dereference null fields.
        prefs = activity.getSharedPreferences("hotfix",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        File file_document = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        saveDir = file_document.getAbsolutePath();
        // dexDir ends with a slash so that names from DexDownloader.GetFiles can be appended
        // directly, e.g. saveDir + "/dex/" + "a.dex".
        dexDir= saveDir+"/dex/";

        HashMap<String, String> params = new HashMap<>();
        params.put("model", Utils.toURLEncoded(SDKSettings.model));
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("version", Utils.toURLEncoded(SDKSettings.version));

        // The POST is asynchronous. onSuccess continues the flow through judge, while an error is
        // only logged and leaves the dex directory untouched.
        HttpRequester.doPostAsync(1, "index/hot_update", params, new HttpResponseHandler(null, activity.getString(ResourceUtil.getStringId(activity, "elnorix_upload_applist"))) {

            @Override
            public void onError(int resultCode, String resultMsg) {
                SHLog.i("onError code="+resultCode+"message="+resultMsg);
            }

            @Override
            public void onSuccess(int resultCode, String resultMsg) {
                SHLog.i("onSuccess code="+resultCode+" message="+resultMsg);
                try{
                    JSONObject jb =new JSONObject(resultMsg);
                    // A missing fix_ver or mix_ver falls back to "1.0.0". A missing hot_update_url
                    // becomes an empty string, which makes judge do nothing.
                    fixVersion = jb.optString("fix_ver","1.0.0");
                    mixVersion=jb.optString("mix_ver","1.0.0");
                    hotFixUrl=jb.optString("hot_update_url");
                    judge();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        
    }
    
    public void judge(){
            // 升级到M版本需要判断当前手机所处的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6.0 this permission is granted at run time. Without it the method
                // shows a toast and returns before any download or deletion.
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "elnorix_miss_per")));
                    return;
                }
            }

            // fix_sdk is the version stored after an earlier successful check, or null on a first
            // run. TextUtils.equals treats null against a real version as a change.
            String fix_sdk=prefs.getString("fix_ver",null);
            if (!TextUtils.isEmpty(hotFixUrl)) {
                // The package applies only when compareVersions accepts fixVersion against
                // SDK_VERSION, and SDK_VERSION either passes compareVersions against mixVersion or
                // equals it. Otherwise the dex directory is removed.
                if (DexDownloader.compareVersions(fixVersion,SDKSettings.SDK_VERSION) && (DexDownloader.compareVersions(SDKSettings.SDK_VERSION,mixVersion) || mixVersion.equals(SDKSettings.SDK_VERSION))) {
                    if (!new File(dexDir).exists()){
                        SHLog.i("dex文件夹不存在，开始下载");
                        downloader = DexDownloader.getInstance();
                        downloader.downLoad(saveDir, zipName, hotFixUrl,this);
                    }else{
                        // An existing directory is kept only when it came from the same fix
                        // version. A different version deletes it first, so old dex files do not
                        // mix with the new archive.
                        if (!TextUtils.equals(fix_sdk, fixVersion)){
                            SHLog.i("dex文件夹存在，fix_sdk变了，重新下载");
                            DexDownloader.deleteDirectory(dexDir);
                            downloader = DexDownloader.getInstance();
                            downloader.downLoad(saveDir, zipName, hotFixUrl,this);
                        }else{
                            SHLog.i("dex文件夹存在，fix_sdk没变，不下载");
                        }
                    }
                }else {
                    SHLog.i("现版本大于热修复版本，删除dex目录");
                    DexDownloader.deleteDirectory(dexDir);
                }
            }
    }

    @Override
    public void onDownloadResult(boolean success) {
        if (success) {
            SHLog.i("dex下载成功");

            File zip_file = new File(saveDir+ "/" + zipName);
            try{
                if (zip_file.exists()) {
                    // After unpacking, each .dex file is checked against the MD5 text in the .txt
                    // file that DexDownloader.getFileNameNoEx names for it.
                    DexDownloader.upZipFile(zip_file, dexDir);
                    SHLog.i("解压成功");
                    // fix_ver and each file's MD5, keyed by its full path, are only queued on the
                    // editor. They reach storage at the commit in the matching branch, and that
                    // commit writes everything queued before it.
                    prefsEditor.putString("fix_ver", fixVersion);
                    List<String> filesName = DexDownloader.GetFiles(dexDir, "dex");
                    for (int i = 0; i < filesName.size(); i++) {
                        File f_dex = new File(dexDir + filesName.get(i));
                        String dex_md5 = DexDownloader.getFileMD5s(f_dex);
                        File f_txt = new File(dexDir + DexDownloader.getFileNameNoEx(filesName.get(i)) + ".txt");
                        String txt_md5 = DexDownloader.readFileContent(f_txt);

                        SHLog.i("f_dex存在 = " + f_dex.exists());
                        SHLog.i("f_txt存在 = " + f_txt.exists());
                        SHLog.i("dex_md5 = " + dex_md5);
                        SHLog.i("txt_md5 = " + txt_md5);

                        prefsEditor.putString(dexDir + filesName.get(i), dex_md5);
                        // The first mismatch deletes the whole directory and ends the loop, so
                        // later files are not checked.
                        if (!dex_md5.equals(txt_md5)) {
                            SHLog.i("md5校验失败，删除dex目录");
                            DexDownloader.deleteDirectory(dexDir);
                            break;
                        } else {
                            prefsEditor.commit();
                        }
                    }
                }
            }catch (ZipException e){
                // ZipException has to be caught ahead of IOException because it is a subclass of
                // it. Both handlers wait two seconds on the callback's thread and then download
                // again while retries remain.
                e.printStackTrace();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException E) {
                    E.printStackTrace();
                }
                SHLog.i("解压失败,重新下载");
                if (!(++retryCount >= 5)) {
                    downloader = DexDownloader.getInstance();
                    downloader.downLoad(saveDir, zipName, hotFixUrl,this);
                }
            }catch (IOException e1){
                e1.printStackTrace();
                SHLog.i("解压失败,重新下载");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException E) {
                    E.printStackTrace();
                }
                if (!(++retryCount
                        >= 5)) {
                    downloader = DexDownloader.getInstance();
                    downloader.downLoad(saveDir, zipName, hotFixUrl, this);
                }
            }
        }else{
            SHLog.i("dex下载失败");
            // Download failures share the counter with unzip failures, so the two together are
            // limited to four retries.
            if (!(++retryCount >= 5)){
                downloader = DexDownloader.getInstance();
                downloader.downLoad(saveDir, zipName, hotFixUrl,this);
            }
        }
    }
}
