// Stand-in for the card library's card with a list (its obfuscated build is served by no registry).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/** A card with a header and a list of items, each drawn from the layout d(). */
public abstract class a_2 extends b_2 {
	public i header;
	public List<c> items;
	public boolean swipeable;

	public a_2(Context context) {
		super(context);
	}

	/** Builds the card: the header from a(), then b(), then the items from c(). */
	public void A() {
		header = a();
		b();
		items = c();
	}

	public void a(boolean swipeable) {
		this.swipeable = swipeable;
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c> c();

	public abstract int d();

	/** Fills an item's view inflated from d(). */
	public abstract View a(c item, View view);

	/** An item of the list. */
	public interface c {
		d listener();
	}

	/** Called with the item clicked. */
	public interface d {
		void a(c item);
	}

	/** The default item, made with its parent card. */
	public static class a_3 implements c {
		private d listener;

		/**
		 * The parent card is ignored; the library's item keeps it.
		 */
		public a_3(b_2 parentCard) {
		}

		public void a(d listener) {
			this.listener = listener;
		}

		@Override
		public d listener() {
			return listener;
		}
	}
}
