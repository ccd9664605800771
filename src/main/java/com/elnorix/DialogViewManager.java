/*
 * Keeps a stack of open BaseDialog instances and creates dialogs by reflection. Dialogs are
 * registered with pushOneDialogView. dismissDialogView removes a dialog from the stack and
 * dismisses it, popOneDialogView only removes it, and dismissAllDialogView dismisses from the top
 * until the stack is empty. The stack is created on the first push, so before that the removal
 * methods do nothing and getLastDialogView fails. The start methods build a dialog through a
 * public constructor and only print failures.
 */
package com.elnorix;

import android.content.Context;
import android.os.Bundle;

import com.elnorix.base.BaseDialog;
import com.elnorix.util.SHLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

public class DialogViewManager {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile DialogViewManager instance;
	private Stack<BaseDialog> dialogViewStack;

	public static DialogViewManager getInstance() {
		if (instance == null) {
			synchronized (DialogViewManager.class) {
				if (instance == null) {
					instance = new DialogViewManager();
				}
			}
		}
		return instance;
	}

	public DialogViewManager() {
	}

	/**
	 * 移除所有的Dialog
	 */
	public void dismissAllDialogView() {
		if (dialogViewStack != null) {
			SHLog.i("dialogViewStack size = " + dialogViewStack.size());
			// Each pass dismisses the top dialog, which also removes it, so the loop ends once the
			// stack is empty; three stacked dialogs are dismissed newest first.
			while (true) {
				if (dialogViewStack.size() <= 0) {
					return;
				}
				BaseDialog dialog = getLastDialogView();
				if (dialog == null) {
					return;
				}
				dismissDialogView(dialog);
			}
		}
	}

	/**
	 * 移除指定的Dialog
	 * 
	 * @param dialog
	 */
	public void dismissDialogView(BaseDialog dialog) {
		if (dialogViewStack != null) {
			if (dialogViewStack != null && dialogViewStack.size() > 0
					&& dialog != null) {
				SHLog.i("dialogView = " + dialog.getClass().getName());
				// Stack.remove drops the first element equal to the dialog, so it need not be on
				// top; a dialog that is not on the stack is still dismissed.
				dialogViewStack.remove(dialog);
				dialog.dismissDialogView();
			}
		}
	}

	public int getDialogViewStackSize() {
		if (dialogViewStack != null) {
			SHLog.i("dialogViewStack size = " + dialogViewStack.size());
			return dialogViewStack.size();
		}
		return 0;
	}

	/**
	 * 获取最后一个Dialog
	 * 
	 * @return
	 */
	public BaseDialog getLastDialogView() {
		// Throws NullPointerException before the first push and EmptyStackException on an empty
		// stack, which is why the callers here check the size first.
		return dialogViewStack.lastElement();
	}

	public void popMultipleDialogView(int count) {
		if (dialogViewStack != null) {
			SHLog.i("dialogViewStack size = " + dialogViewStack.size());
			// Pops only while the stack holds more dialogs than the remaining count. With 5
			// dialogs and count 2 it removes two, leaving 3. With 2 dialogs and count 2, the first
			// pass skips because 2 > 2 is false, and the second pass removes one.
			while (count > 0) {
				if (dialogViewStack.size() > count) {
					BaseDialog dialog = getLastDialogView();
					if (dialog == null) {
						return;
					}
					// Removes the dialog from the stack without dismissing it.
					popOneDialogView(dialog);
				}
				count--;
			}
		}
	}

	public void popOneDialogView(BaseDialog dialog) {
		if (dialogViewStack != null && dialogViewStack.size() > 0
				&& dialog != null) {
			SHLog.i("移除dialogView = " + dialog.getClass().getName());
			dialogViewStack.remove(dialog);
		}
	}

	/**
	 * 添加一个Dialog到栈中
	 * 
	 * @param dialog
	 */
	public void pushOneDialogView(BaseDialog dialog) {
		if (dialogViewStack == null) {
			dialogViewStack = new Stack<BaseDialog>();
		}
		dialogViewStack.push(dialog);
	}

	public void startDialogView(Context context, @SuppressWarnings("rawtypes") Class toDialog) {
		SHLog.i("startDialogView = " + toDialog);
		try {
			// The new instance is neither stored nor returned. Reflection failures, including an
			// exception thrown by the constructor and wrapped in InvocationTargetException, are
			// printed and swallowed, so the caller cannot tell whether a dialog was created.
			toDialog.getConstructor(Context.class).newInstance(context);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	public BaseDialog startDialogViewFeedbackView(Context context,
			@SuppressWarnings("rawtypes") Class feedbackView) {
		SHLog.i("startDialogView = " + feedbackView);
		BaseDialog baseDialog = null;
		try {
			Object obj = feedbackView.getConstructor(Context.class)
					.newInstance(context);
			SHLog.i("startDialogView = "
					+ obj.getClass().getName());
			// A class that is not a BaseDialog throws ClassCastException here, which none of the
			// catches handle; any caught failure leaves the result null.
			baseDialog = (BaseDialog) obj;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return baseDialog;
	}

	public void startDialogViewWithViewName(Context context, String toDialogName) {

		SHLog.i("startDialogView = " + toDialogName);
		try {
			// The name must be a fully qualified class name, and the class needs a public
			// constructor taking exactly one Context.
			Class<?> dialogClass = Class.forName(toDialogName); 
			Object obj = dialogClass.getConstructor(Context.class).newInstance(context);
			SHLog.i("startDialogView = " + obj.getClass().getName());

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void startDialogView(Context context, @SuppressWarnings("rawtypes") Class toDialog,
			int requestCode) {
		SHLog.i("startDialogView = " + toDialog);
		try {
			// Looks up a public constructor whose parameters are exactly (Context, int), so a
			// constructor taking Integer would not match.
			toDialog.getConstructor(Context.class, int.class).newInstance(
					context, requestCode);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public void startDialogView(Context context, @SuppressWarnings("rawtypes") Class toDialog,
			Bundle bundle) {
		SHLog.i("startDialogView = " + toDialog);
		try {
			Object dialog = toDialog
					.getConstructor(Context.class, Bundle.class).newInstance(
							context, bundle);
			SHLog.i("startDialogView = "
					+ dialog.getClass().getName());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

}
