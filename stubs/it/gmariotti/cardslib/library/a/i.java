// Stand-in for the card library's card header (its obfuscated build is served by no registry).
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** A card header drawn from a layout; A is its title. */
public class i {
	public final int layoutId;
	protected String A;

	/**
	 * The context is ignored; the library's header keeps it.
	 */
	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void a(String title) {
		A = title;
	}

	/** Fills the header view inflated from layoutId. */
	public void a(View view) {
	}
}
