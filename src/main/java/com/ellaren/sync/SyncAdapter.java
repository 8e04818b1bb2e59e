package com.ellaren.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.ellaren.util.SentryLogger;

/**
 * Handle the transfer of data between a server and an app, using the Android sync adapter framework.
 */
@Deprecated
public class SyncAdapter extends AbstractThreadedSyncAdapter {

  /**
   * With autoInitialize true, the framework marks the account syncable for this authority when
   * that state is still unknown.
   */
  public SyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
  }

  @Override
  public void onSyncCanceled() {
    super.onSyncCanceled();
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    SentryLogger.logBreadcrumbOnly("performing performSync");
  }
}
