package com.zalbedex.customViews;

import com.zalbedex.di.ViewGraph;

/** Injects a HelpsLayout through the view component, which lists this interface once the view builds. */
public interface HelpsLayoutComponent extends ViewGraph {
  default void inject(HelpsLayout view) {
    HelpsLayoutInjector.injectDataSyncManager(view, graph().getDataSyncManager());
  }
}
