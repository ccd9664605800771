/*
 * Lazily created singleton that binds the app to its own remote service through an implicit
 * intent. Once connected, it turns the binder into an IRemoteService proxy and calls initService
 * with the app's package name, the user serial number and the values held in SDKSettings.
 * startService binds at most once per process, because the connection object it creates also acts
 * as the guard. SDKSettings must be filled before the connection arrives, since its fields are
 * read only then.
 */
package com.elnorix.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;

/**
 * 远程服务辅助类，负责服务的开启和绑定
 * 
 */
public class RemoteServiceHandler {

	private static RemoteServiceHandler instance;

	private IRemoteService remoteServiceImp;

	private ServiceConnection serviceConnection;

	private RemoteServiceHandler() {

	}

	public static RemoteServiceHandler getInstance() {
		if (instance == null) {
			instance = new RemoteServiceHandler();
		}
		return instance;
	}

	public void startService(final Activity activity) {

		// A non-null connection means a bind was already requested, so later calls do nothing.
		if (serviceConnection != null) {
			return;
		}

		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder iBinder) {
				// The first proxy is kept; a later reconnection reuses it instead of wrapping the
				// new binder.
				if (remoteServiceImp == null) {
					remoteServiceImp = IRemoteService.Stub.asInterface(iBinder);
				}

				// asInterface returns null for a null binder, so initialization is skipped in that
				// case.
				if (remoteServiceImp == null) {
					return;
				}
				try {
					remoteServiceImp.initService(Utils.getPackageName(activity), Utils.getUserSerialNumber(activity), SDKSettings.gameId, SDKSettings.channelId,
							SDKSettings.package_code, SDKSettings.imei, SDKSettings.version, "YOUR_REMOTE_SERVICE_KEY");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};

		// 这里需要用到隐式Intent，所以我们要为它添加intent-filter.
		Intent serviceIntent = new Intent();
		// Action, category and explicit package must all match the service's intent-filter;
		// setPackage is required because Android 5.0 and later reject implicit service intents in
		// bindService.
		serviceIntent.setAction("com.android.aidl.action.REMOTESERVICE");
		serviceIntent.addCategory(Utils.getPackageName(activity));
		serviceIntent.setPackage(Utils.getPackageName(activity));

		// Binding through the Application context keeps the binding alive past this activity, and
		// BIND_AUTO_CREATE starts the service if it is not running.
		activity.getApplication().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void stopService(final Activity activity) {

		Log.e("service", "no unbind");

	}

}
