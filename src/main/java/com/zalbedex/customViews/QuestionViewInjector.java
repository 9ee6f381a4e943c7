/*
 * Static setters that put a DataSyncManager and a SoundManager into a QuestionView's fields,
 * assigning whatever they are given.
 */
package com.zalbedex.customViews;

import app.analytics.DataSyncManager;
import app.analytics.SoundManager;

public final class QuestionViewInjector {
  public static void injectDataSyncManager(QuestionView instance, DataSyncManager dataSyncManager) {
    instance.dataSyncManager = dataSyncManager;
  }

  public static void injectSoundManager(QuestionView instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }
}
