package com.zalbedex.customViews;

import com.zalbedex.di.ViewGraph;

/** Injects a QuestionView through the view component, which lists this interface once the view builds. */
public interface QuestionViewComponent extends ViewGraph {
  default void inject(QuestionView view) {
    QuestionViewInjector.injectDataSyncManager(view, graph().getDataSyncManager());
    QuestionViewInjector.injectSoundManager(view, graph().getSoundManager());
  }
}
