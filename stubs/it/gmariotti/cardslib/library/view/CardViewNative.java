// Stand-in for the card library's card view (its obfuscated build is served by no registry).
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/** Draws a card: its header, then one row per item; a click on a row calls the item's listener. */
public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return card;
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		// Cards other than list cards show nothing here, whereas the library draws any card.
		if (!(card instanceof a_2)) {
			return;
		}
		final a_2 list = (a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (list.header != null) {
			View headerView = inflater.inflate(list.header.layoutId, this, false);
			list.header.a(headerView);
			addView(headerView);
		}
		for (final a_2.c item : list.items) {
			View row = list.a(item, inflater.inflate(list.d(), this, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (item.listener() != null) {
						item.listener().a(item);
					}
				}
			});
			addView(row);
		}
	}

	/** Replaces the card shown. */
	public void a(b_2 card) {
		setCard(card);
	}
}
