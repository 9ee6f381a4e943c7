/*
 * Static setter that stores a SoundManager in a CustomHeaderView's field.
 */
package com.zalbedex.customViews;

import app.analytics.SoundManager;

public final class CustomHeaderViewInjector {
  public static void injectSoundManager(CustomHeaderView instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }
}
