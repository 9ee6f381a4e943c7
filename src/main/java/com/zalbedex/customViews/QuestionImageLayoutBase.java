/*
 * Gives a MaterialCardView Hilt member injection at construction. injectComponent reads the
 * component through generatedComponent, which builds a ViewComponentManager the first time it is
 * needed and reuses it. It then casts the component to QuestionImageLayoutComponent and injects
 * into this view cast as QuestionImageLayout.
 */
package com.zalbedex.customViews;

import android.content.Context;
import android.util.AttributeSet;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import com.google.android.material.card.MaterialCardView;

import dagger.hilt.android.internal.managers.ViewComponentManager;

public abstract class QuestionImageLayoutBase extends MaterialCardView implements GeneratedComponentManager<Object> {
  private ViewComponentManager componentManager;

  private boolean injected;

  QuestionImageLayoutBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Injected fields are therefore set before the subclass constructor body runs.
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
    QuestionImageLayoutComponent component = ((QuestionImageLayoutComponent) generatedComponent());
    QuestionImageLayout questionImageLayout = UnsafeCasts.unsafeCast(this);
    component.inject(questionImageLayout);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  protected ViewComponentManager createComponentManager() {
    return new ViewComponentManager(this, false);
  }
}
