/*
 * An ImageView subclass that adds only the plain context constructor.
 */
package me.maxwin.view;

import android.content.Context;
import android.widget.ImageView;

public class CustomImageView extends ImageView  {
	public CustomImageView(Context context) {
		super(context);
	}

}
