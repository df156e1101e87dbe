package com.obvelin.t3musicplayer;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;

/**
 * The host's part: the system's registry of searchable activities, which Robolectric leaves
 * empty. As a device does, it reads the activity's "android.app.searchable" meta-data.
 */
@Implements(SearchManager.class)
public class SystemSearchables {
    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName activity) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An activity without searchable meta-data makes this stub throw, unlike Android, which
        // returns null for one that is not searchable.
        int searchable = app.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA)
                .metaData.getInt("android.app.searchable");
        XmlResourceParser xml = app.getResources().getXml(searchable);
        while (xml.next() != XmlPullParser.START_TAG) ;
        Constructor<SearchableInfo> read = SearchableInfo.class.getDeclaredConstructor(Context.class, AttributeSet.class, ComponentName.class);
        read.setAccessible(true);
        return read.newInstance(app, Xml.asAttributeSet(xml), activity);
    }
}
