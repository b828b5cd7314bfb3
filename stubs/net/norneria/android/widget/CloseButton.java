// Stand-in for the mall SDK's close button.
package net.norneria.android.widget;

import android.content.Context;
import android.widget.Button;

public class CloseButton extends Button {
	public CloseButton(Context context) {
		super(context);
		setText("Close");
	}
}
