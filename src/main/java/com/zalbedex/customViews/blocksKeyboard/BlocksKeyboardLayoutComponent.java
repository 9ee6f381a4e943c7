package com.zalbedex.customViews.blocksKeyboard;

import com.zalbedex.di.ViewGraph;

/** Injects a BlocksKeyboardLayout through the view component, which lists this interface once the view builds. */
public interface BlocksKeyboardLayoutComponent extends ViewGraph {
  default void inject(BlocksKeyboardLayout view) {
    BlocksKeyboardLayoutInjector.injectSoundManager(view, graph().getSoundManager());
  }
}
