/*
 * Static setters that put a DataSyncManager and a SoundManager into a MaskOverlayView's fields,
 * assigning whatever they are given.
 */
package com.zalbedex.customViews;

import app.analytics.DataSyncManager;
import app.analytics.SoundManager;

public final class CardGridViewInjector {
  public static void injectDataSyncManager(MaskOverlayView instance, DataSyncManager dataSyncManager) {
    instance.dataSyncManager = dataSyncManager;
  }

  public static void injectSoundManager(MaskOverlayView instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }
}
