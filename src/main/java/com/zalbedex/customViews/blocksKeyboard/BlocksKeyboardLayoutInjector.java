/*
 * Static setter that stores a SoundManager in a BlocksKeyboardLayout's field.
 */
package com.zalbedex.customViews.blocksKeyboard;

import app.analytics.SoundManager;

public final class BlocksKeyboardLayoutInjector {
  public static void injectSoundManager(BlocksKeyboardLayout instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }
}
