/*
 * Builds the rows of an About screen and delivers them, along with the messaging token once it is
 * fetched, to the UI as one-shot events on a channel exposed as a flow. init starts the token
 * fetch and the list build as two separate IO coroutines, so InitComplete and UpdateFirebaseToken
 * may arrive in either order. The fetched token is kept in a field that the token row's click
 * copies. The privacy policy and write-us clicks do nothing when the device helper reports
 * isFirebaseTestLab.
 */
package com.zalbedex.ui.settings

import android.app.Application
import app.analytics.DataSyncManager
import app.analytics.DeviceHelper
import app.extensions.sendChannelEvent
import app.utils.Logger
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.AboutHeaderItem
import com.zalbedex.dataClasses.AboutRowItem
import com.zalbedex.enums.EAboutRowType
import com.zalbedex.findthedifference.R
import database.DatabaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import helpers.QuestionImageOpener
import com.zalbedex.sealedClasses.UIModel

class AboutFragmentViewModel(
    private val application: Application,
    dataSyncManager: DataSyncManager,
    private val utilsManager: DeviceHelper
) : BaseViewModel(dataSyncManager) {
    sealed class UiState {
        data class InitComplete(val about: List<UIModel>) : UiState()
        data class UpdateFirebaseToken(val firebaseToken: String) : UiState()
    }

    /**
     * receiveAsFlow hands each event to a single collector, and an event that has been received is
     * consumed rather than replayed.
     */
    private val uiEvents = Channel<UiState>()
    val uiState: Flow<UiState> = uiEvents.receiveAsFlow()

    /**
     * Stays empty until fetchFirebaseToken succeeds, so onFirebaseTokenClicked copies whatever
     * value is held at the moment of the click.
     */
    private var firebaseToken = ""

    fun init(versionText: String) {
        fetchFirebaseToken()
        viewModelScope.launch(Dispatchers.IO) {
            val items = ArrayList<UIModel>()
            items.add(UIModel.AboutHeaderModel(AboutHeaderItem(R.string.app_name)))
            items.add(UIModel.AboutRowModel(AboutRowItem(EAboutRowType.APP_VERSION, versionText)))

            var privacyPolicyUrl = dataSyncManager.getPrivacyPolicyUrl()

            items.add(UIModel.AboutHeaderModel(AboutHeaderItem(R.string.privacy_policy)))
            // The stored privacy policy URL serves as both the row text and its link value.
            items.add(
                UIModel.AboutRowModel(
                    AboutRowItem(
                        EAboutRowType.PRIVACY_POLICY, privacyPolicyUrl, privacyPolicyUrl
                    )
                )
            )

            // The token row is built without text. The token reaches the UI only through the
            // separate UpdateFirebaseToken event.
            items.add(UIModel.AboutHeaderModel(AboutHeaderItem(R.string.token)))
            items.add(
                UIModel.AboutRowModel(
                    AboutRowItem(EAboutRowType.FIREBASE_TOKEN)
                )
            )

            // The credits header is added only when credits exist. For example, two credits give
            // one header and two CREDIT rows, while none gives neither.
            if (DatabaseManager.getCredits().isNotEmpty()) {
                items.add(UIModel.AboutHeaderModel(AboutHeaderItem(R.string.credits)))
                DatabaseManager.getCredits().forEach { credit ->
                    items.add(
                        UIModel.AboutRowModel(
                            AboutRowItem(
                                EAboutRowType.CREDIT,
                                credit.text, credit.link)
                        )
                    )
                }
            }

            items.add(UIModel.AboutHeaderModel(AboutHeaderItem(R.string.write_us)))
            items.add(
                UIModel.AboutRowModel(
                    AboutRowItem(EAboutRowType.WRITE_US,
                        "office@studio.example")
                )
            )

            // Sent once, after the full list is built: app name header, version row, privacy
            // header and row, token header and row, optional credits, and the write-us header and
            // row.
            this.sendChannelEvent(
                uiEvents,
                UiState.InitComplete(items)
            )
        }
    }

    fun onPrivacyPolicyClicked() {
        if (!utilsManager.isFirebaseTestLab()) {
            viewModelScope.launch(Dispatchers.IO) {
                // The URL is read again at click time instead of reusing the value read in init.
                val privacyPolicyUrl = dataSyncManager.getPrivacyPolicyUrl()
                QuestionImageOpener.openUrl(application, privacyPolicyUrl)
            }
        }
    }

    fun onWriteUsClicked() {
        if (!utilsManager.isFirebaseTestLab()) {
            utilsManager.openEmailApp()
        }
    }

    private fun fetchFirebaseToken() {
        viewModelScope.launch(Dispatchers.IO) {
            // If the token task fails, await throws and runCatching keeps the failure, so
            // firebaseToken stays empty and no UpdateFirebaseToken is sent.
            runCatching { FirebaseMessaging.getInstance().token.await() }.getOrNull()?.also {
                firebaseToken = it
                Logger.logDebug(this::class.java.simpleName + "-> getFirebaseToken: firebaseToken: $firebaseToken")
                viewModelScope.sendChannelEvent(
                    uiEvents,
                    UiState.UpdateFirebaseToken(firebaseToken)
                )
            }
        }
    }

    fun onFirebaseTokenClicked() {
        // Copies the field as it is at the time of the click. If the fetch has not finished or has
        // failed, that is the initial value.
        utilsManager.copyToClipboard(firebaseToken)
    }
}
