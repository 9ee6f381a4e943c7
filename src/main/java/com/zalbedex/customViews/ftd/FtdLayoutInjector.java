package com.zalbedex.customViews.ftd;

import app.analytics.DataSyncManager;
import app.analytics.SoundManager;

public final class FtdLayoutInjector {
  /**
   * Both methods write fields directly, so those fields must stay visible within this package.
   */
  public static void injectCallback(FtdLayout FtdLayout, DataSyncManager callback) {
    FtdLayout.dataSyncManager = callback;
  }

  public static void injectHandler(FtdLayout FtdLayout, SoundManager handler) {
    FtdLayout.soundManager = handler;
  }
}
