/*
 * Static setters that put a DataSyncManager and a SoundManager into an FtdLayout's fields,
 * assigning whatever they are given.
 */
package com.zalbedex.customViews.ftd;

import app.analytics.DataSyncManager;
import app.analytics.SoundManager;

public final class FtdLayoutInjector {
  public static void injectDataSyncManager(FtdLayout instance, DataSyncManager dataSyncManager) {
    instance.dataSyncManager = dataSyncManager;
  }

  public static void injectSoundManager(FtdLayout instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }
}
