/*
 * A Gallery that only forwards the XML-inflation constructor, so it can be created from a layout.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The news screen's focus-picture gallery, inflated from focus_pic_view.
 */
public class GuideGallery extends Gallery {
	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
