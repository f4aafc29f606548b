// Stand-in for the image library's controller builder (its obfuscated build is served by no registry).
package com.facebook.drawee.c;

import android.net.Uri;

/** Builds the controller of an image view; the built controller is the builder itself. */
public class b_2 {
	public boolean d_3;
	protected Uri uri;
	protected b_2 oldController;

	public Uri uri() {
		return uri;
	}
}
