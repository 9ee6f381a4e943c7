/*
 * Shows the settings screen as a RecyclerView list and turns each row tap into a view-model call,
 * a confirmation dialog or a move to another screen. initViews builds the adapter and then starts
 * the view model, while subscribeToViewModel collects the view model's event flow and pushes the
 * settings list, loading state and sound state into that adapter. Resetting the game takes two
 * steps: the row tap only opens the alert dialog, and the reset runs only after that dialog's
 * positive button is pressed.
 */
package com.zalbedex.ui.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SettingsAdapter
import app.extensions.navigateSafeWithDirections
import app.ui.binding.FragmentSettingsBinding
import com.zalbedex.base.BaseFragment
import com.zalbedex.dataClasses.HeaderItem
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.ESettingsRowType
import com.zalbedex.findthedifference.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.analytics.SoundManager
import navigation.SettingsFragmentDirections

@AndroidEntryPoint
class SettingsFragment : BaseFragment<FragmentSettingsBinding>(), SettingsAdapter.SettingsRowCallback {
    /**
     * Nullable, and every use in the event collector goes through a safe call, so events that
     * arrive while it is null are ignored.
     */
    private var settingsAdapter: SettingsAdapter? = null

    @Inject
    lateinit var soundManager: SoundManager

    private val viewModel: SettingsFragmentViewModel by viewModels()

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentSettingsBinding {
        return FragmentSettingsBinding::inflate
    }

    override fun getFragmentId(): Int {
        return R.id.settingsFragment
    }


    override fun getHeaderItem(): HeaderItem {
        return HeaderItem.createSimpleHeaderWithBack(getString(R.string.setting))
    }

    private fun setupAdapter() {
        // The view model's dbKey is read once here, so the adapter keeps the value it had when the
        // view was created.
        settingsAdapter = SettingsAdapter(viewModel.dbKey, this)
        binding.rvSettings.adapter = settingsAdapter
        // PREVENT_WHEN_EMPTY holds back any saved scroll position until the adapter has items,
        // which only happens after InitComplete calls setData.
        binding.rvSettings.adapter?.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    private fun navigateToAbout() {
        navigateSafeWithDirections(
            SettingsFragmentDirections.toAbout(),
            R.id.settingsFragment)
    }

    private fun navigateToLanguage() {
        navigateSafeWithDirections(
            SettingsFragmentDirections.toLanguage(),
            R.id.settingsFragment)
    }

    private fun showResetDialog() {
        showAlertDialog(
            title = getString(R.string.reset_game_dialog_title),
            message = getString(R.string.reset_game_dialog_message),
            positiveText = getString(R.string.reset_game_dialog_positive),
            negativeText = getString(R.string.reset_game_dialog_negative),
            dialogType = EAlertDialogType.RESET_GAME,
        )
    }

    private fun navigateToStatistics() {
        navigateSafeWithDirections(
            SettingsFragmentDirections.toStatistics(),
            R.id.settingsFragment
        )
    }

    override fun initViews() {
        // The adapter is created before init starts, so the data that init produces can be handed
        // to it.
        setupAdapter()
        viewModel.init()
    }

    override fun onAlertDialogPositiveClicked(dialogType: EAlertDialogType) {
        super.onAlertDialogPositiveClicked(dialogType)
        // Only RESET_GAME triggers work here; other dialog types get only the base class handling.
        if (dialogType == EAlertDialogType.RESET_GAME) {
            viewModel.onResetGame()
        }
    }

    override fun onRowClick(rowType: ESettingsRowType) {
        // The click sound plays for every row, including row types that fall into the empty else
        // branch.
        soundManager.playSound("click")
        when (rowType) {
            ESettingsRowType.SOUNDS -> {
                viewModel.onSoundClick()
            }

            ESettingsRowType.RESET_GAME -> {
                showResetDialog()
            }
            ESettingsRowType.STATISTICS -> {
                navigateToStatistics()
            }

            // Both the language row and the DB-type row open the same language screen.
            ESettingsRowType.CHANGE_LANGUAGE, ESettingsRowType.CHANGE_DB_TYPE -> {
                navigateToLanguage()
            }

            ESettingsRowType.ABOUT -> {
                navigateToAbout()
            }

            else -> {}
        }
    }

    override fun onDestroyView() {
        // Detaching the adapter stops the destroyed RecyclerView from keeping a reference to it;
        // the settingsAdapter field still holds it.
        binding.rvSettings.adapter = null
        super.onDestroyView()
    }


    override fun subscribeToViewModel() {
        super.subscribeToViewModel()


        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled whenever the view leaves RESUMED and starts again on each
            // resume, so the adapter is only updated while the screen is in the foreground.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.eventFlow.collect { state ->
                    when (state) {
                        is SettingsFragmentViewModel.UiState.InitComplete -> {
                            settingsAdapter?.setData(state.settings, state.flagsImagesUrl)
                        }

                        // loading changed
                        is SettingsFragmentViewModel.UiState.Loading -> {
                            showLoadingDialog(state.isLoading)
                        }

                        // Update sound
                        is SettingsFragmentViewModel.UiState.UpdateSound -> {
                            settingsAdapter?.setSoundsOn(state.isSoundWork)
                        }
                    }
                }
            }
        }
    }
}
