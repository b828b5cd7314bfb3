/*
 * The texts and request code travel from SimpleDialogBuilder in the fragment's arguments Bundle,
 * so they are still there when the fragment is re-created. onCreateDialog lets build() fill a
 * Builder from those arguments and uses the LinearLayout from create as a title-less Dialog's
 * content. A button click looks up its listener, calls it and then dismisses. Subclasses override
 * build to add to or change what the base fills in.
 */
package com.zentarel.alarm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message or a custom view and up to two buttons. Subclasses fill the
 * dialog in build(Builder); the dialog made by createBuilder reports its buttons to
 * ISimpleDialogListener and a cancel to ISimpleDialogCancelListener, on the target fragment if it
 * implements them, else on the activity, with the request code.
 */
public class SimpleDialogFragment extends DialogFragment {

	/**
	 * SimpleDialogBuilder writes these keys and build reads them, so both sides must use these
	 * same constants.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive_button";
	private static final String ARG_NEGATIVE = "negative_button";
	private static final String ARG_REQUEST_CODE = "request_code";

	public static SimpleDialogBuilder createBuilder(Context context,
			FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This is a bare Dialog, not an AlertDialog, and the title feature is requested before
		// setContentView, as Dialog requires.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(build(new Builder(getActivity())).create());
		return dialog;
	}

	/**
	 * Needs the arguments to be set, as show() does. A missing title or message is null here, and
	 * create then leaves that part out.
	 */
	protected Builder build(Builder builder) {
		Bundle args = getArguments();
		builder.setTitle(args.getString(ARG_TITLE));
		builder.setMessage(args.getString(ARG_MESSAGE));
		// A button is added only when its text was given, so the dialog has zero, one or two
		// buttons.
		if (args.getString(ARG_POSITIVE) != null) {
			builder.setPositiveButton(args.getString(ARG_POSITIVE),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener is looked up on each click, not cached, so it follows
							// the current target fragment or activity.
							ISimpleDialogListener listener = getListener(ISimpleDialogListener.class);
							if (listener != null) {
								listener.onPositiveButtonClicked(getRequestCode());
							}
							// dismiss() does not lead to onCancel, so the cancel listener never
							// hears about a button click.
							dismiss();
						}
					});
		}
		if (args.getString(ARG_NEGATIVE) != null) {
			builder.setNegativeButton(args.getString(ARG_NEGATIVE),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ISimpleDialogListener listener = getListener(ISimpleDialogListener.class);
							if (listener != null) {
								listener.onNegativeButtonClicked(getRequestCode());
							}
							dismiss();
						}
					});
		}
		return builder;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		ISimpleDialogCancelListener listener = getListener(ISimpleDialogCancelListener.class);
		if (listener != null) {
			listener.onCancelled(getRequestCode());
		}
	}

	/**
	 * A code from setRequestCode wins; otherwise the target request code is used, which is 0 when
	 * no target was set. Example: setRequestCode(5) with setTargetFragment(f, 9) reports 5.
	 */
	private int getRequestCode() {
		return getArguments() != null && getArguments().containsKey(ARG_REQUEST_CODE)
				? getArguments().getInt(ARG_REQUEST_CODE) : getTargetRequestCode();
	}

	/**
	 * The target fragment is checked first, then the activity. isInstance is false for null, so
	 * with no target the lookup falls through, and null comes back when neither implements the
	 * type.
	 */
	private <T> T getListener(Class<T> type) {
		Fragment target = getTargetFragment();
		if (type.isInstance(target)) {
			return type.cast(target);
		}
		return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
	}

	/**
	 * Lays out the title, the message or custom view and the buttons of the dialog.
	 */
	public static class Builder {
		private final Context context;
		private String title;
		private CharSequence message;
		private View view;
		private String positiveText;
		private View.OnClickListener positiveListener;
		private String negativeText;
		private View.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Order is title, then the custom view or, only when there is none, the message, then a
		 * row of buttons aligned to the end. Padding values are raw pixels, not dp.
		 */
		public View create() {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			if (title != null) {
				TextView titleview = new TextView(context);
				titleview.setText(title);
				titleview.setTextSize(20);
				titleview.setTextColor(Color.rgb(0x33, 0xb5, 0xe5));
				titleview.setPadding(24, 24, 24, 24);
				layout.addView(titleview);
			}
			if (view != null) {
				layout.addView(view);
			} else if (message != null) {
				TextView messageview = new TextView(context);
				messageview.setText(message);
				messageview.setTextColor(Color.DKGRAY);
				messageview.setPadding(24, 8, 24, 24);
				layout.addView(messageview);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.END);
			// The order of these calls is the order on screen: negative before positive. With only
			// one text given, the row holds a single button.
			addButton(buttons, negativeText, negativeListener);
			addButton(buttons, positiveText, positiveListener);
			layout.addView(buttons);
			return layout;
		}

		private void addButton(LinearLayout buttons, String text, View.OnClickListener listener) {
			if (text != null) {
				Button button = new Button(context);
				button.setText(text);
				button.setOnClickListener(listener);
				buttons.addView(button);
			}
		}
	}

	/**
	 * Collects the texts and the request code of a SimpleDialogFragment and shows it.
	 */
	public static class SimpleDialogBuilder {
		private final Context context;
		private final FragmentManager fragmentManager;
		/**
		 * Setters store resolved strings, not resource ids, so each text is looked up once, when
		 * its setter runs.
		 */
		private final Bundle args = new Bundle();
		/**
		 * Tag passed to FragmentManager by show() unless setTag replaces it.
		 */
		private String tag = "simple_dialog";
		private Fragment targetFragment;
		private int targetRequestCode;

		SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
			this.context = context;
			this.fragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(int titleResourceId) {
			args.putString(ARG_TITLE, context.getString(titleResourceId));
			return this;
		}

		public SimpleDialogBuilder setMessage(int messageResourceId) {
			args.putString(ARG_MESSAGE, context.getString(messageResourceId));
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
			args.putString(ARG_POSITIVE, context.getString(textResourceId));
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
			args.putString(ARG_NEGATIVE, context.getString(textResourceId));
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			args.putInt(ARG_REQUEST_CODE, requestCode);
			return this;
		}

		public SimpleDialogBuilder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
			targetFragment = fragment;
			targetRequestCode = requestCode;
			return this;
		}

		/**
		 * Always makes a plain SimpleDialogFragment, so build overrides in subclasses such as
		 * CustomViewDialog take no part on this path.
		 */
		public SimpleDialogFragment show() {
			SimpleDialogFragment fragment = new SimpleDialogFragment();
			fragment.setArguments(args);
			// The target is set only when one was given; otherwise getListener falls back to the
			// activity.
			if (targetFragment != null) {
				fragment.setTargetFragment(targetFragment, targetRequestCode);
			}
			fragment.show(fragmentManager, tag);
			return fragment;
		}
	}
}
