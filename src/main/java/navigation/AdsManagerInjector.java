/*
 * Sets the given AdsManager directly on the view model's adsManager field, replacing any earlier
 * value without checks.
 */
package navigation;

import com.zalbedex.managers.adsManager.AdsManager;
import com.zalbedex.ui.questions.AllQuestionsFtdFragmentViewModel;

public final class AdsManagerInjector {
  public static void injectAdsManager(AllQuestionsFtdFragmentViewModel instance, AdsManager adsManager) {
    instance.adsManager = adsManager;
  }
}
