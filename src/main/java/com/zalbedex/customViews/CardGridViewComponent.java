package com.zalbedex.customViews;

import com.zalbedex.di.ViewGraph;

/** Injects a MaskOverlayView through the view component, which lists this interface once the view builds. */
public interface CardGridViewComponent extends ViewGraph {
  default void inject(MaskOverlayView view) {
    CardGridViewInjector.injectDataSyncManager(view, graph().getDataSyncManager());
    CardGridViewInjector.injectSoundManager(view, graph().getSoundManager());
  }
}
