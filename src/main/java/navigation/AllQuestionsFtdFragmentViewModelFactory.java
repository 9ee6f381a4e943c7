/*
 * Builds an AllQuestionsFtdFragmentViewModel from six dependencies supplied by the caller. It
 * keeps no state, so each call returns a new instance.
 */
package navigation;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.zalbedex.db.KingimDatabase;
import com.zalbedex.ui.questions.AllQuestionsFtdFragmentViewModel;

import app.analytics.AnalyticsEventsManager;
import app.analytics.DataSyncManager;
import app.analytics.SoundManager;
import provision.ProvisionFactory;

public final class AllQuestionsFtdFragmentViewModelFactory implements ProvisionFactory {
  /**
   * Arguments reach the constructor unchanged and in the same order; none are checked for null
   * here.
   */
  public static AllQuestionsFtdFragmentViewModel create(Application application,
      KingimDatabase kingimDatabase, DataSyncManager dataSyncManager,
      AnalyticsEventsManager analyticsEventsManager, SoundManager soundManager,
      SavedStateHandle savedStateHandle) {
    return new AllQuestionsFtdFragmentViewModel(application, kingimDatabase, dataSyncManager, analyticsEventsManager, soundManager, savedStateHandle);
  }
}
