/*
 * One inflated layout is set as the builder's view in the constructor, so the setters restyle or
 * fill that view instead of the stock AlertDialog parts. The done button sends the last flag from
 * setdialogflag, or 0 if it was never set, and its handler does not dismiss the dialog.
 */
package com.zentarel.alarm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentarel.alarm.R;

/**
 * AlertDialog builder with a coloured title and divider, a custom view and a done button that
 * hands the dialog's flag to PostBtnDone.
 */
public class QustomDialogBuilder extends AlertDialog.Builder {

	private final View mDialogView;
	private final TextView mTitle;
	private final View mDivider;
	private int dialogflag;

	public QustomDialogBuilder(Context context, final PostBtnDone postbtndone) {
		super(context);
		mDialogView = View.inflate(context, R.layout.qustom_dialog_layout, null);
		setView(mDialogView);
		mTitle = (TextView) mDialogView.findViewById(R.id.alerttitle);
		mDivider = mDialogView.findViewById(R.id.titledivider);
		mDialogView.findViewById(R.id.dialogdonebtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The field is read at click time, so a flag set after construction still
						// reaches the callback.
						postbtndone.btndone(dialogflag);
					}
				});
	}

	public QustomDialogBuilder setDividerColor(int color) {
		mDivider.setBackgroundColor(color);
		return this;
	}

	/**
	 * The text goes into the inflated title view, so the AlertDialog's own title stays unset.
	 */
	@Override
	public QustomDialogBuilder setTitle(CharSequence text) {
		mTitle.setText(text);
		return this;
	}

	public QustomDialogBuilder setTitleColor(int color) {
		mTitle.setTextColor(color);
		return this;
	}

	/**
	 * Each call adds one more child to the panel, so two calls show both views.
	 */
	public QustomDialogBuilder setCustomView(View view) {
		((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(view);
		return this;
	}

	public QustomDialogBuilder setdialogflag(int flag) {
		dialogflag = flag;
		return this;
	}

	public interface PostBtnDone {
		void btndone(int dialogflag);
	}
}
