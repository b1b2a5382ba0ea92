package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google+'s PlusShare: builds the send intent for the Google+ app (which is not
 * here; a test registers a target for it).
 */
public final class PlusShare {

	public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

	public static final class Builder {

		private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

		public Builder(Activity activity) {
		}

		public Builder setType(String mimeType) {
			mIntent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			mIntent.putExtra(EXTRA_CONTENT_URL, uri.toString());
			return this;
		}

		public Builder setStream(Uri uri) {
			mIntent.putExtra(Intent.EXTRA_STREAM, uri);
			return this;
		}

		public Intent getIntent() {
			return mIntent;
		}
	}
}
