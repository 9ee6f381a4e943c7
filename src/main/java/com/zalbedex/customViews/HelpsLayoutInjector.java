/*
 * Static setter that stores a DataSyncManager in a HelpsLayout's field.
 */
package com.zalbedex.customViews;

import app.analytics.DataSyncManager;

public final class HelpsLayoutInjector {
  public static void injectDataSyncManager(HelpsLayout instance, DataSyncManager dataSyncManager) {
    instance.dataSyncManager = dataSyncManager;
  }
}
