/*
 * Contract presenters use to reach a Context and show progress dialogs and toasts; both the
 * activity and dialog bases implement it.
 */
package com.elnorix.base;

import android.content.Context;

public interface BaseView {

    Context getViewContext();

    void showProgressDialog();

    void showProgressDialog(final String msg);

    void dismissProgressDialog();

    void showToast(final String msg);

    void showToastRes(final String msgRes);

}
