/*
 * Static setter that stores a SoundManager in a SolvedBtnsLayout's field.
 */
package com.zalbedex.customViews;

import app.analytics.SoundManager;

public final class SolvedBtnsLayoutInjector {
  public static void injectSoundManager(SolvedBtnsLayout instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }
}
