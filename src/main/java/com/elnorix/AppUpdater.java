/*
 * Drives an in-app update: it asks the user to confirm, downloads release.apk into an app-specific
 * external folder while a progress dialog tracks it, checks the file, then launches the system
 * package installer. The constructor builds both dialogs and the DownloadInfo, and registers this
 * object as the download listener, so onProgress and onDownloadResult receive the downloader's
 * events. updateGame must be called to attach the confirm buttons and show the first dialog.
 * Failed checks and failed downloads are posted to a Handler, which opens a follow-up dialog
 * offering to retry or cancel. Cancelling reports false through the ResultCallback given to
 * updateGame.
 */
package com.elnorix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnorix.fileprovider.RhFileProvider;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SHLog;

import java.io.File;

public class AppUpdater implements DownloadListener2 {

    private Activity activity;
    private final String savePath;

    private ConfirmDialog2.ConfirmDialogBuilder confirmDialogBuilder;
    private ConfirmDialog2 updateDialog;
    private ProgressDialog2.ProgressDialogBuilder progressDialogBuilder;
    private ProgressDialog2 progressDialog;
    private DownloadInfo downloadInfo;
    private FileDownloader downloader;

    public AppUpdater(Activity activity, FileInfo info) {
        this.activity = activity;
        // The directory is the app's own external Pictures folder, and the install URI built later
        // points into it.
        savePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/shgame/";
        // Field initializers, including url = "" and md5 = "" further down, run before this
        // constructor body, so the values assigned here are the ones that stay.
        url = info.getUrl();
        md5 = info.getMd5();

        confirmDialogBuilder = new ConfirmDialog2.ConfirmDialogBuilder(activity);
        confirmDialogBuilder.setLeftText(activity.getString(ResourceUtil.getStringId(activity,"elnorix_update")));
        confirmDialogBuilder.setMessage(activity.getString(ResourceUtil.getStringId(activity,"elnorix_issure_update")));
        confirmDialogBuilder.setRightText(activity.getString(ResourceUtil.getStringId(activity,"elnorix_cancel")));
        updateDialog = confirmDialogBuilder.Create();
        progressDialogBuilder = new ProgressDialog2.ProgressDialogBuilder(activity);
        progressDialog = progressDialogBuilder.Create();
        // The file name here must match the "/release.apk" suffix that onDownloadResult appends to
        // find the downloaded file.
        downloadInfo = new DownloadInfo("release.apk",savePath, url);
        downloader = new FileDownloader();
        // Routes download events back to this instance; a later call to setUpdateDownloadCallback
        // with another listener would stop onProgress and onDownloadResult here from receiving
        // events for downloads started afterwards.
        setUpdateDownloadCallback(this);
    }

    private String url = "";
    private String md5 = "";
    private DownloadListener2 downloadCallback;
    private ResultCallback signCallback;
    private String apkPath;


    /**
     * Replaces the listener handed to downloader.downLoad. It is read only when a download starts,
     * so it must be set before the user confirms or retries.
     */
    public void setUpdateDownloadCallback(DownloadListener2 downloadCallback){

        this.downloadCallback = downloadCallback;

    }


    /**
     * Stores the callback so the sign-error dialog can also report a cancel. Confirm starts the
     * download and shows the progress dialog; cancel reports false.
     */
    public void updateGame(final ResultCallback callback) {
        signCallback = callback;
        confirmDialogBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloader.downLoad(downloadInfo,false,downloadCallback);
                progressDialog.show();
                dialog.dismiss();
            }
        });
        confirmDialogBuilder.setnegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.callback(false);
            }
        });
        updateDialog.show();
    }

    /**
     * Forwards the downloader's percentage to the progress dialog, whose builder moves both the
     * bar and its label.
     */
    @Override
    public void onProgress(int progress) {
        progressDialogBuilder.setProgress(progress);
    }

    // 安装apk
    private void installApk(Activity activity, String installPath) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.i("SHLog","installPath ="+installPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.i("SHLog","getPackageName ="+activity.getPackageName());
            Uri uri = RhFileProvider.getUriForFile(activity, activity.getPackageName()+".fileProvider", new File(installPath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(installPath)),"application/vnd.android.package-archive");
            // setFlags replaces the flags rather than adding to them, so each branch carries only
            // its one flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);

    }

    /**
     * Rebuilds the confirm builder and replaces the field, then picks the retry action by
     * signCode. For 2 (download failed), it starts a fresh FileDownloader. For 0 and 1, it sets
     * the bar to 99 and posts message 1 after 15 seconds, which reopens this dialog with code 1.
     */
    private void showSignErrorDialog(Activity activity, int signCode){
        progressDialog.dismiss();
        confirmDialogBuilder = new ConfirmDialog2.ConfirmDialogBuilder(activity);
        confirmDialogBuilder.setLeftText(activity.getString(ResourceUtil.getStringId(activity,"elnorix_continue_download")));
        confirmDialogBuilder.setMessage(activity.getString(ResourceUtil.getStringId(activity,"elnorix_update_sign_error")));
        confirmDialogBuilder.setRightText(activity.getString(ResourceUtil.getStringId(activity,"elnorix_cancel")));
        confirmDialogBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(signCode==2){
                    downloader = new FileDownloader();
                    downloader.downLoad(downloadInfo,true,downloadCallback);
                }else if(signCode==0){
                    progressDialogBuilder.setProgress(99);
                    handler.sendEmptyMessageDelayed(1,15000);
                }else {
                    progressDialogBuilder.setProgress(99);
                    handler.sendEmptyMessageDelayed(1,15000);
                }
                progressDialog.show();
                dialog.dismiss();
            }
        });
        confirmDialogBuilder.setnegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                signCallback.callback(false);
            }
        });
        confirmDialogBuilder.Create().show();
    }

    /**
     * The no-argument constructor binds this Handler to the looper of the thread that creates the
     * AppUpdater, so the dialogs open on that thread. Message 0 comes from SIGN_DIFFERENT, 1 from
     * APPID_DIFFERENT and 2 from a failed download.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showSignErrorDialog(activity,0);
                    break;
                case 1:
                    showSignErrorDialog(activity,1);
                    break;
                case 2:
                    showSignErrorDialog(activity,2);
                    break;
            }
        }
    };

    /**
     * UpdateChecker compares the file against the expected md5. Only AllSAME dismisses the
     * progress dialog and installs right away; the other listed outcomes go through the handler,
     * and an outcome not listed leaves the progress dialog showing.
     */
    @Override
    public void onDownloadResult(boolean result) {
        if (result) {
            UpdateChecker checker = new UpdateChecker();
            apkPath = savePath +"/release.apk";
            switch (checker.compare(activity,apkPath,md5)) {
                case SIGN_DIFFERENT:
                    SHLog.i("签名不一致");
                    handler.sendEmptyMessage(0);
                    break;
                case APPID_DIFFERENT:
                    SHLog.i("包名不一致");
                    handler.sendEmptyMessage(1);
                    break;
                case AllSAME:
                    progressDialog.dismiss();
                    installApk(activity,apkPath);
                    break;
            }
        }else{
            SHLog.i("网络读写超时");
            handler.sendEmptyMessage(2);
        }
    }

}
