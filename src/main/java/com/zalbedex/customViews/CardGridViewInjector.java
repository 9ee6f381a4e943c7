package com.zalbedex.customViews;

import app.analytics.DataSyncManager;
import app.analytics.SoundManager;

/**
 * Both methods write view fields directly, so those fields must stay visible within this package.
 */
public final class CardGridViewInjector {
  public static void injectCallback(MaskOverlayView CardGridView, DataSyncManager callback) {
    CardGridView.dataSyncManager = callback;
  }

  public static void injectHandler(MaskOverlayView CardGridView, SoundManager handler) {
    CardGridView.soundManager = handler;
  }
}
