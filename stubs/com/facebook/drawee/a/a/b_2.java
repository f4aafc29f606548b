// Stand-in for the image library's entry point (its obfuscated build is served by no registry).
package com.facebook.drawee.a.a;

public final class b_2 {
	private b_2() {
	}

	/** A new controller builder. */
	public static d a() {
		return new d();
	}
}
