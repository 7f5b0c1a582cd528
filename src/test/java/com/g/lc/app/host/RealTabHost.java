package com.g.lc.app.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host set-up: replaces Robolectric's TabHost shadow, whose faked addTab never starts a tab, so the real one runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
