/*
 * A GridView subclass that adds no behaviour: each of its three constructors only forwards its
 * arguments to the matching GridView constructor.
 */
package com.lanvorix.mountainresort.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class EisGridView extends GridView {

	public EisGridView(Context context) {
		super(context);
	}
	
	public EisGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EisGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
