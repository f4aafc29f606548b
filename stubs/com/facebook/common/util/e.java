// Stand-in for the image library's Uri helper (its obfuscated build is served by no registry).
package com.facebook.common.util;

import android.net.Uri;

public final class e {
	private e() {
	}

	/** The Uri of a bundled resource: res:///id. */
	public static Uri a(int resId) {
		return Uri.parse("res:///" + resId);
	}
}
