/*
 * Static setter that stores a DataSyncManager in a HelpsFtdLayout's field.
 */
package com.zalbedex.customViews;

import app.analytics.DataSyncManager;

public final class HelpsFtdLayoutInjector {
  public static void injectDataSyncManager(HelpsFtdLayout instance, DataSyncManager dataSyncManager) {
    instance.dataSyncManager = dataSyncManager;
  }
}
