package com.g.lc.app.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host set-up: replaces Robolectric's TabSpec shadow so the real TabSpec keeps its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
