/*
 * Binder implementation whose initService passes all eight arguments unchanged to the native init
 * method.
 */
package com.elnorix.service;

import android.os.RemoteException;

public class RemoteServiceImp extends IRemoteService.Stub {

	static {
		// Runs once when the class is first initialized, so the native init is linked before any
		// call.
		System.loadLibrary("ninetwoone");
	}

	@Override
	public void initService(String packageName, String userSerialNumber, String gameID, String channelID, String packageCode, String imei,
			String version, String key) throws RemoteException {
		init(packageName, userSerialNumber, gameID, channelID, packageCode, imei, version, key);
	}

	public native void init(String packageName, String userSerialNumber, String gameID, String channelID, String packageCode, String imei,
			String version, String key);

}
