package com.zalbedex.customViews;

import com.zalbedex.di.ViewGraph;

/** Injects a QuestionView through the view component, which lists this interface once the view builds. */
public interface QuestionViewComponent extends ViewGraph {
  default void inject(QuestionView view) {
    QuestionViewInjector.injectCallback(view, graph().getDataSyncManager());
    QuestionViewInjector.injectHandler(view, graph().getSoundManager());
  }
}
