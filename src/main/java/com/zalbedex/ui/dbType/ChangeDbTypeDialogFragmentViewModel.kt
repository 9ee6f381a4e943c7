/*
 * Builds the rows for a database type picker and hands them to the view as one-shot events. init
 * runs on the IO dispatcher, asks the question DAO for each type's solved and total counts, turns
 * them into a completion percent, flags the type whose code matches the stored one, sorts by
 * completion and emits InitComplete with the flags URL. onDbTypeClicked stores the chosen code,
 * then emits UpdateLanguage with that type's language code. Both events go through one channel
 * read as a flow.
 */
package com.zalbedex.ui.dbType

import androidx.lifecycle.viewModelScope
import app.extensions.sendChannelEvent
import com.zalbedex.base.BaseViewModel
import com.zalbedex.dataClasses.DbTypeItem
import database.DatabaseManager
import com.zalbedex.db.KingimDatabase
import com.zalbedex.enums.EDbType
import app.analytics.DataSyncManager
import com.zalbedex.sealedClasses.UIModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class ChangeDbTypeDialogFragmentViewModel(
    dataSyncManager: DataSyncManager,
    kingimDb: KingimDatabase
) : BaseViewModel(dataSyncManager) {

    sealed class UiEvent {
        data class InitComplete(val dbTypes: List<UIModel>, val flagsImagesUrl: String) : UiEvent()
        data class UpdateLanguage(val languageCode: String) : UiEvent()
    }

    private val uiEventChannel = Channel<UiEvent>()
    val uiEvents = uiEventChannel.receiveAsFlow()

    val questionDao = kingimDb.questionDao()

    fun init() {
        viewModelScope.launch(Dispatchers.IO) {
            val dbTypes = ArrayList(DatabaseManager.getDbTypes())
            val dbTypeModels = ArrayList<UIModel>()
            dbTypes.forEach {
                val solvedQuestionCount = questionDao.getSolvedCount(it.code) ?: 0
                val totalQuestionCount = questionDao.getTotalCount(it.code) ?: 0

                var completePercent = 0
                // Both counts must be nonzero, which avoids dividing by zero; integer division
                // rounds down, so 7 solved of 20 gives 35.
                if (solvedQuestionCount != 0 && totalQuestionCount != 0) {
                    completePercent = (solvedQuestionCount * 100) / totalQuestionCount
                }

                val isSelected = getDbTypeCode() == it.code
                dbTypeModels.add(UIModel.DbTypeModel(DbTypeItem(it, completePercent, isSelected)))
            }
            if (dbTypeModels.size > 1) {
                dbTypeModels.sortWith(DbTypeComparator())
            }
            sendChannelEvent(uiEventChannel, UiEvent.InitComplete(dbTypeModels, dataSyncManager.flagsUrl))
        }
    }

    fun onDbTypeClicked(dbType: EDbType) {
        viewModelScope.launch(Dispatchers.IO) {
            dataSyncManager.setDbTypeCode(dbType.code)
            sendChannelEvent(uiEventChannel, UiEvent.UpdateLanguage(dbType.languageCode))
        }
    }

}
