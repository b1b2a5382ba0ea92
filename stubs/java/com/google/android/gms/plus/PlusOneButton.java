package com.google.android.gms.plus;

import android.content.Context;
import android.view.View;

/** Stand-in for Google+'s +1 button: a plain view (Google+ is not served). */
public class PlusOneButton extends View {

	public PlusOneButton(Context context) {
		super(context);
	}
}
