/*
 * Keeps one shared text field given by setId, into which setPrice writes a chosen amount; setId
 * must run before setPrice.
 */
package com.zalrolio;

import android.widget.TextView;

public class BrowsePrice {

	static TextView amount_field;
	String price;

	public static void setId(TextView field) {
		amount_field = field;
	}

	public static void setPrice(String price) {

		amount_field.setText(price);

	}

}
