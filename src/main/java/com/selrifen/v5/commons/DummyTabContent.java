package com.selrifen.v5.commons;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/** An empty view for each TabHost tab: the tabs' real content is a fragment. */
public class DummyTabContent implements TabHost.TabContentFactory {
    private final Context context;

    public DummyTabContent(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        // A new blank view for each tab; the tag is not used.
        return new View(context);
    }
}
