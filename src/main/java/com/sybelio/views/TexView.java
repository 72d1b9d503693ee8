/*
 * A TextView that adds nothing; both constructors pass their arguments straight to TextView.
 */
package com.sybelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TexView extends TextView {

	public TexView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TexView(Context context) {
		super(context);

	}
}
