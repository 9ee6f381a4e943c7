package com.zalbedex.ui.dbType

import androidx.lifecycle.viewModelScope
import app.analytics.DataSyncManager
import app.extensions.sendChannelEvent
import app.utils.DeviceInfo
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.DbTypeItem
import com.zalbedex.enums.EDbType
import com.zalbedex.sealedClasses.UIModel
import database.DatabaseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * First launch with more than one db type: the player picks one, then the game goes on to the
 * splash, or first restarts in the db type's language.
 */
class ChooseDbTypeFragmentViewModel(
    dataSyncManager: DataSyncManager
) : BaseViewModel(dataSyncManager) {

    sealed class UiEvent {
        data class ShowDbTypes(val items: List<UIModel>, val currentDbTypeCode: String, val flagsImagesUrl: String) : UiEvent()
        object NavigateToNext : UiEvent()
        /** Switches to the language and restarts. */
        data class UpdateLanguage(val languageCode: String) : UiEvent()
    }

    private val uiEventChannel = Channel<UiEvent>()
    val uiEvents = uiEventChannel.receiveAsFlow()

    private var selectedDbType: EDbType? = null

    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            val items = DatabaseManager.getDbTypes().map { UIModel.DbTypeModel(DbTypeItem(it, 0, it == selectedDbType)) }
            sendChannelEvent(uiEventChannel, UiEvent.ShowDbTypes(items, selectedDbType?.code ?: "", dataSyncManager.flagsUrl))
        }
    }

    fun selectDbType(eDbType: EDbType) {
        selectedDbType = eDbType
    }

    /**
     * Does nothing until a db type is selected. The choice is stored; a db type in another
     * language than the device's restarts the game in it.
     */
    fun confirm() {
        val dbType = selectedDbType ?: return
        viewModelScope.launch(Dispatchers.IO) {
            dataSyncManager.setDbTypeCode(dbType.code)
            if (dbType.isLocale || dbType.languageCode == DeviceInfo.getLanguageCode()) {
                sendChannelEvent(uiEventChannel, UiEvent.NavigateToNext)
            } else {
                sendChannelEvent(uiEventChannel, UiEvent.UpdateLanguage(dbType.languageCode))
            }
        }
    }
}
