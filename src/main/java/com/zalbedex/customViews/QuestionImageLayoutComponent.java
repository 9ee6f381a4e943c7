package com.zalbedex.customViews;

import com.zalbedex.di.ViewGraph;

/** Injects a QuestionImageLayout through the view component, which lists this interface once the view builds. */
public interface QuestionImageLayoutComponent extends ViewGraph {
  default void inject(QuestionImageLayout view) {
    QuestionImageLayoutInjector.injectDataSyncManager(view, graph().getDataSyncManager());
  }
}
