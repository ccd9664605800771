/*
 * Application subclass whose startup hooks both call the QiSuApplication base class and add no
 * further visible behavior.
 */
package com.application;

import android.content.Context;
import android.os.Bundle;

import com.elnorix.third.sdk.QiSuApplication;

public class GameApplication extends QiSuApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		Bundle bundle = new Bundle();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
