// Stand-in for the card library's card (its obfuscated build is served by no registry).
package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** A card on a Context. */
public class b_2 {
	private final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	public Context m() {
		return context;
	}
}
