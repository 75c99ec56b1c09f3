/*
 * Stand-in for the CardsUI library's example image card, which no registry serves: an image
 * beside a title and a line of text.
 */
package com.cardsui.example;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyImageCard {

	private String mTitle;
	private String mDesc;
	private final int mImage;

	public MyImageCard(String title, String desc, int image) {
		mTitle = title;
		mDesc = desc;
		mImage = image;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}

	public View getView(Context context) {
		ImageView image = new ImageView(context);
		image.setImageResource(mImage);

		TextView title = new TextView(context);
		title.setText(mTitle);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		TextView desc = new TextView(context);
		desc.setText(mDesc);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(24, 0, 0, 0);
		texts.addView(title);
		texts.addView(desc);

		LinearLayout card = new LinearLayout(context);
		card.setPadding(24, 24, 24, 24);
		card.addView(image, 96, 96);
		card.addView(texts);
		return card;
	}
}
