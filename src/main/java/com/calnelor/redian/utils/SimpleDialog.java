/*
 * Wraps an Android Dialog whose content is inflated once, in the constructor, from a layout
 * resource. The dialog uses a transparent frame style, is shifted by fixed window offsets, and
 * cannot be cancelled by the back key or by an outside touch. Subclasses reach its views through
 * getDialogWindow and can replace the layout with setDialogContentView.
 */
package com.calnelor.redian.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calnelor.fmyoudian.R;

public class SimpleDialog {
	private Dialog mDialog;
	private Window mWindow;
	private Context mContext;
	private View mDialogView;
	private int mContentView;

	public SimpleDialog(Context context, int contentView) {
		this.mContext = context;
		this.mContentView = contentView;
		initDialog();
	}

	/**
	 * Replaces the whole content, so views found earlier through the window belong to the old
	 * layout and must be looked up again.
	 */
	public void setDialogContentView(int contentView) {
		mDialog.setContentView(contentView);
	}

	private void initDialog() {
		this.mDialogView = LayoutInflater.from(mContext)
				.inflate(mContentView, null);

		this.mDialog = new Dialog(mContext,
				R.style.transparentFrameWindowStyle);

		this.mDialog.setContentView(mDialogView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		this.mWindow = getDialogWindow();
		WindowManager.LayoutParams wl = mWindow.getAttributes();
		// These are offsets from the window's gravity position; onWindowAttributesChanged applies
		// them to the dialog.
		wl.x = 1;
		wl.y = -100;
		mDialog.onWindowAttributesChanged(wl);

		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
	}

	public Window getDialogWindow() {
		return this.mDialog.getWindow();
	}

	public void show() {
		this.mDialog.show();
	}

	/**
	 * Dismisses only while showing, so this can be called on a dialog that is already hidden.
	 */
	public void dismiss() {
		if (this.mDialog.isShowing()) {
			this.mDialog.dismiss();
		}
	}
}
