/*
 * Checks that the sync framework can find the sync service and bind it. Querying the SyncAdapter
 * action within the app's package must find exactly one exported service of this class. Its
 * metadata XML must start with sync-adapter, with accountType equal to the package name and some
 * contentAuthority. Two separately created service instances must return the same binder.
 */
package com.ellaren.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/** The sync service as the sync framework finds and binds it. */
@RunWith(RobolectricTestRunner.class)
public class VejoAoVivoSyncServiceTest {

    /**
     * The namespace of android: attributes, needed to read them from the parsed XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void declaredForTheFrameworkAndBindsOneAdapter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, so services of other installed packages are not
        // counted.
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(VejoAoVivoSyncService.class.getName(), found.get(0).serviceInfo.name);
        assertTrue(found.get(0).serviceInfo.exported);

        // The metadata value under the SyncAdapter key is the resource id of the sync-adapter XML.
        XmlResourceParser xml = app.getResources().getXml(found.get(0).serviceInfo.metaData.getInt("android.content.SyncAdapter"));
        // Skips START_DOCUMENT and any other events up to the first element.
        while (xml.next() != XmlPullParser.START_TAG) {
            // up to <sync-adapter>
        }
        assertEquals("sync-adapter", xml.getName());
        assertEquals(app.getPackageName(), xml.getAttributeValue(ANDROID, "accountType"));
        assertNotNull(xml.getAttributeValue(ANDROID, "contentAuthority"));

        IBinder first = Robolectric.buildService(VejoAoVivoSyncService.class, bind).create().get().onBind(bind);
        IBinder second = Robolectric.buildService(VejoAoVivoSyncService.class, bind).create().get().onBind(bind);
        assertNotNull(first);
        // The same binder from both instances shows that every service instance hands out one
        // shared adapter.
        assertSame(first, second);
    }
}
