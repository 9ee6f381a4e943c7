/*
 * Static setter that stores a DataSyncManager in a QuestionImageLayout's field, as given.
 */
package com.zalbedex.customViews;

import app.analytics.DataSyncManager;

public final class QuestionImageLayoutInjector {
  public static void injectDataSyncManager(QuestionImageLayout instance, DataSyncManager dataSyncManager) {
    instance.dataSyncManager = dataSyncManager;
  }
}
