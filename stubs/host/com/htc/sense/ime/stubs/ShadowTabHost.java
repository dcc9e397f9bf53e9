package com.htc.sense.ime.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the phone's platform, used only under Robolectric: the phone's TabHost is the real
 * one (setup finds its TabWidget and tab content, tabs put their indicators in the TabWidget).
 * Robolectric's own TabHost shadow fakes these (getTabWidget answers only inside an activity, tabs
 * go straight into the TabHost); this shadow implements nothing, so the real TabHost code runs,
 * as it does for the keyboard's emoji panel (ui/EmojiWindow).
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

    /** The real tab spec too: it holds the indicator and content that the real TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowTabSpec {
    }
}
