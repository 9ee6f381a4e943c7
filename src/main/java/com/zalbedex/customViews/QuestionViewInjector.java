package com.zalbedex.customViews;

import app.analytics.DataSyncManager;
import app.analytics.SoundManager;

public final class QuestionViewInjector {
  /**
   * Both methods write view fields directly, so those fields must stay visible within this
   * package.
   */
  public static void injectCallback(QuestionView QuestionView, DataSyncManager callback) {
    QuestionView.dataSyncManager = callback;
  }

  public static void injectHandler(QuestionView QuestionView, SoundManager handler) {
    QuestionView.soundManager = handler;
  }
}
