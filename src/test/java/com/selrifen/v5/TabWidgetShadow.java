package com.selrifen.v5;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow looks the tab strip up in the activity, so it is null while a screen
 * builds its view (AboutFragment.onCreateView); this one finds it in the TabHost, as Android does.
 */
@Implements(TabHost.class)
public class TabWidgetShadow extends ShadowTabHost {
    @RealObject private TabHost tabHost;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        // Searched in the TabHost's own view tree, so it is found before the view is attached to
        // an activity.
        return tabHost.findViewById(android.R.id.tabs);
    }
}
