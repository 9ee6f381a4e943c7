/*
 * Hooks Hilt member injection into a FrameLayout. The constructor calls injectComponent, which
 * gets the component from the lazily made ViewComponentManager, casts it to
 * CustomHeaderViewComponent and injects into this view cast as CustomHeaderView; the injected flag
 * stops a second pass.
 */
package com.zalbedex.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.ViewComponentManager;

public abstract class CustomHeaderViewBase extends FrameLayout implements GeneratedComponentManager<Object> {
  private ViewComponentManager componentManager;

  private boolean injected;

  CustomHeaderViewBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    injectComponent();
  }

  public final ViewComponentManager getComponentManager() {
    if (componentManager == null) {
      componentManager = createComponentManager();
    }
    return componentManager;
  }

  // Member injection runs only once per view.
  protected void injectComponent() {
    if (injected) {
      return;
    }
    injected = true;
    CustomHeaderViewComponent component = ((CustomHeaderViewComponent) generatedComponent());
    CustomHeaderView customHeaderView = UnsafeCasts.unsafeCast(this);
    component.inject(customHeaderView);
  }

  protected ViewComponentManager createComponentManager() {
    // The false flag tells the manager not to take fragment bindings, so the view's component
    // comes without them.
    return new ViewComponentManager(this, false);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }
}
