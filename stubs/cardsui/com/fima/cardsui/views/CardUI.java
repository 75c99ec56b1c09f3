/*
 * Stand-in for the CardsUI library's CardUI view, which no registry serves: a vertical list of
 * cards with only the members that the app calls. Cards added wait until refresh() shows them.
 */
package com.fima.cardsui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cardsui.example.MyImageCard;

import java.util.ArrayList;
import java.util.List;

public class CardUI extends LinearLayout {

	private final List<MyImageCard> mCards = new ArrayList<MyImageCard>();
	private boolean mSwipeable;

	public CardUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setSwipeable(boolean swipeable) {
		mSwipeable = swipeable;
	}

	public void addCard(MyImageCard card) {
		mCards.add(card);
	}

	/** Takes every card off, the shown ones at once. */
	public void clearCards() {
		mCards.clear();
		removeAllViews();
	}

	/** Shows the added cards, in the order they were added. */
	public void refresh() {
		removeAllViews();
		for (MyImageCard card : mCards) {
			addView(card.getView(getContext()));
		}
	}
}
