package com.zalbedex.customViews;

import app.analytics.SoundManager;

public final class SolvedBtnsLayoutInjector {
  /**
   * Writes the field directly, so it must stay visible within this package.
   */
  public static void injectHandler(SolvedBtnsLayout SolvedBtnsLayout, SoundManager handler) {
    SolvedBtnsLayout.soundManager = handler;
  }
}
