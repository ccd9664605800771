package com.elnorix.third.sdk;

import android.app.Application;

/**
 * sdk 的 Application, 游戏的 Application 继承它
 */
public class QiSuApplication extends Application {
}
