/*
 * Shows one of three dialogs, each an inflated layout with a title, through QustomDialogBuilder.
 * Each show method gives its builder a distinct flag (0, 1 or 2) and keeps the created dialog in a
 * field. The shared DialogPostBtnDone callback gets that flag back and dismisses the dialog in the
 * matching field, so a dialog's show method must run before its done button can fire.
 */
package com.zentarel.alarm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.zentarel.alarm.R;

public class DialogFactory {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Each dialog field is set by its show method and read by DialogPostBtnDone; it stays null
	 * until that show method has run.
	 */
	private Dialog locationdialog;
	private Dialog msndialog;
	private Dialog updatedialog;

	public DialogFactory(Context context, FragmentManager fragment) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public DialogFactory(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void showlocationhelpdialog() {
		QustomDialogBuilder b = new QustomDialogBuilder(context,
				new DialogPostBtnDone());
		View dialoglayout = inflater.inflate(R.layout.helplayoutlocation, null);
		b.setCustomView(dialoglayout);
		// Title and divider use the same ARGB colour, and all three dialogs repeat this pair.
		b.setTitleColor(0xcc414345);
		b.setDividerColor(0xcc414345);
		b.setTitle(context.getString(R.string.locationhelp));
		// Flag 0 comes back in btndone and selects locationdialog; the msn dialog uses 1 and the
		// update dialog uses 2.
		b.setdialogflag(0);
		locationdialog = b.create();
		locationdialog.show();

	}

	public void showmsnhelpdialog() {
		QustomDialogBuilder b = new QustomDialogBuilder(context,
				new DialogPostBtnDone());
		View dialoglayout = inflater.inflate(R.layout.helplayoutmsn, null);
		b.setCustomView(dialoglayout);
		b.setTitleColor(0xcc414345);
		b.setDividerColor(0xcc414345);
		b.setTitle(context.getString(R.string.msnhelp));
		b.setdialogflag(1);
		msndialog = b.create();
		msndialog.show();
	}

	public void showupdatedialog() {
		QustomDialogBuilder b = new QustomDialogBuilder(context,
				new DialogPostBtnDone());
		View dialoglayout = inflater.inflate(R.layout.updatelayout, null);
		b.setCustomView(dialoglayout);
		b.setTitleColor(0xcc414345);
		b.setDividerColor(0xcc414345);
		b.setTitle(context.getString(R.string.updatetitle));
		b.setdialogflag(2);
		updatedialog = b.create();
		updatedialog.show();
	}

	/**
	 * Matches the flag to a dialog field; a flag other than 0, 1 or 2 dismisses nothing.
	 */
	private class DialogPostBtnDone implements QustomDialogBuilder.PostBtnDone {

		@Override
		public void btndone(int dialog) {
			switch (dialog) {
			case 0:
				locationdialog.dismiss();
				break;
			case 1:
				msndialog.dismiss();
				break;
			case 2:
				updatedialog.dismiss();
				break;
			}
		}
	}
}
