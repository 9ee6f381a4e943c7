package com.zalbedex.customViews;

import com.zalbedex.di.ViewGraph;

/** Injects a CustomHeaderView through the view component, which lists this interface once the view builds. */
public interface CustomHeaderViewComponent extends ViewGraph {
  default void inject(CustomHeaderView view) {
    CustomHeaderViewInjector.injectSoundManager(view, graph().getSoundManager());
  }
}
