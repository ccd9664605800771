/*
 * Declares a one-method service contract and a Binder base class. The Stub constructor registers
 * each instance under a fixed descriptor, so asInterface returns that same object when the binder
 * lives in the caller's process.
 */
package com.elnorix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 远程服务接口（IRemoteService.aidl）
 * RemoteService 运行在应用自己的进程里，绑定得到的总是本地的 Stub
 */
public interface IRemoteService extends IInterface {

	void initService(String packageName, String userSerialNumber, String gameID, String channelID, String packageCode, String imei,
			String version, String key) throws RemoteException;

	/**
	 * 服务端实现的基类
	 */
	abstract class Stub extends Binder implements IRemoteService {

		private static final String DESCRIPTOR = "com.elnorix.service.IRemoteService";

		public Stub() {
			// Without this registration, queryLocalInterface in asInterface would return null for
			// this Stub.
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteService asInterface(IBinder binder) {
			// A null binder gives null. A binder from another process also gives null, because
			// only the local lookup is done.
			return binder == null ? null : (IRemoteService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
