package com.zalbedex.customViews.blocksKeyboard;

import app.analytics.SoundManager;

public final class BlocksKeyboardLayoutInjector {
  /**
   * Writes the field directly, so it must stay visible within this package.
   */
  public static void injectHandler(BlocksKeyboardLayout BlocksKeyboardLayout, SoundManager handler) {
    BlocksKeyboardLayout.soundManager = handler;
  }
}
