package com.zalbedex.customViews;

import com.zalbedex.di.ViewGraph;

/** Injects a SolvedBtnsLayout through the view component, which lists this interface once the view builds. */
public interface SolvedBtnsLayoutComponent extends ViewGraph {
  default void inject(SolvedBtnsLayout view) {
    SolvedBtnsLayoutInjector.injectSoundManager(view, graph().getSoundManager());
  }
}
