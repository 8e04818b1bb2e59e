/*
 * Creates one sync adapter held in a static field and shared by every instance of this service,
 * then hands its binder to the sync framework when the service is bound.
 */
package com.ellaren.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that hands the sync adapter's binder to the sync framework.
 */
public class VejoAoVivoSyncService extends Service {

    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        // The null check sits inside the lock, so concurrent onCreate calls build only one
        // adapter.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
