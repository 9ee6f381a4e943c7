package com.zalbedex.customViews.ftd;

import com.zalbedex.di.ViewGraph;

/** Injects a FtdLayout through the view component, which lists this interface once the view builds. */
public interface FtdLayoutComponent extends ViewGraph {
  default void inject(FtdLayout view) {
    FtdLayoutInjector.injectDataSyncManager(view, graph().getDataSyncManager());
    FtdLayoutInjector.injectSoundManager(view, graph().getSoundManager());
  }
}
