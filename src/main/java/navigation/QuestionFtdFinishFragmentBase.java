/*
 * Connects a QuestionFtdFinishFragment to Hilt. A lazily built FragmentComponentManager supplies
 * the component, which is cast to QuestionFtdFinishFragmentInjector to inject the fragment once on
 * attach. Attaching also builds and keeps a context wrapper, which getContext returns, and the
 * layout inflater and default view model factory are routed through Hilt helpers as well.
 * Subclasses must be QuestionFtdFinishFragment instances, since the inject call casts this to that
 * type.
 */
package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.zalbedex.base.BaseQuestionFragment;
import com.zalbedex.ui.questions.QuestionFtdFinishFragment;

import androidx.viewbinding.ViewBinding;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class QuestionFtdFinishFragmentBase<VB extends ViewBinding> extends BaseQuestionFragment<VB> implements GeneratedComponentManager<Object> {
  /**
   * Volatile so the double-checked test in getComponentManager sees a manager fully built on
   * another thread.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  /**
   * Once the fix was found disabled, the kept wrapper is returned even after detach, since
   * initComponentContext no longer rebuilds it.
   */
  @Override
  public Context getContext() {
    // Null while there is no base context, unless the context fix is disabled.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initComponentContext();
    injectIfNeeded();
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Passes when no wrapper exists yet or the wrapper belongs to this same activity; attaching to
    // a different activity fails here, before injection.
    Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initComponentContext();
    injectIfNeeded();
  }

  private void initComponentContext() {
    // Built once. disableGetContextFix is read only at this moment and then kept.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized(componentManagerLock) {
        // Second check stops two threads that both saw null from creating two managers.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Injects this fragment through the generated component, once.
   */
  protected void injectIfNeeded() {
    if (!injected) {
      // Set before the call, so the two onAttach overloads inject at most once together, and an
      // inject that throws is not retried.
      injected = true;
      ((QuestionFtdFinishFragmentInjector) generatedComponent()).inject(((QuestionFtdFinishFragment) UnsafeCasts.unsafeCast(this)));
    }
  }

  private ContextWrapper componentContext;

  private boolean disableGetContextFix;

  @Override
  @SuppressWarnings({
      "MissingSuperCall",
      "deprecation"
  })
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater around a wrapper tied to this fragment, so inflated views get that
    // context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  @SuppressWarnings("deprecation")
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
