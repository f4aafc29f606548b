// Stand-in for the image library's pipeline controller builder (its obfuscated build is served by no registry).
package com.facebook.drawee.a.a;

import android.net.Uri;

/** Sets the image request and the old controller, then builds the controller. */
public class d extends com.facebook.drawee.c.b_2 {

	public d a(Uri request) {
		uri = request;
		return this;
	}

	public d a(com.facebook.drawee.c.b_2 oldController) {
		this.oldController = oldController;
		return this;
	}

	/**
	 * Returns itself; the library builds a new controller.
	 */
	public com.facebook.drawee.c.b_2 c() {
		return this;
	}
}
