package com.zalbedex.customViews;

import com.zalbedex.di.ViewGraph;

/** Injects a HelpsFtdLayout through the view component, which lists this interface once the view builds. */
public interface HelpsFtdLayoutComponent extends ViewGraph {
  default void inject(HelpsFtdLayout view) {
    HelpsFtdLayoutInjector.injectDataSyncManager(view, graph().getDataSyncManager());
  }
}
