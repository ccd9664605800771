/*
 * Bound service that hands its one RemoteServiceImp binder to clients that bind to it.
 */
package com.elnorix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteService extends Service {

	private IRemoteService.Stub remoteService = new RemoteServiceImp();

	@Override
	public IBinder onBind(Intent intent) {
		return remoteService;
	}

}
