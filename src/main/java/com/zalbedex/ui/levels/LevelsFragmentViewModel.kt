/*
 * Backs the levels screen for one topic by building open and locked level rows and turning user
 * actions into one-shot view events. init reads levels and progress from the database on the IO
 * dispatcher, marks each level open or locked from the topic-wide solved count, and sends the
 * finished list. Clicking a locked level loads the product price, stores the level in
 * selectedLevel and asks for the unlock dialog. Confirming that dialog then emits a purchase event
 * for the stored level. All events go through one channel exposed by getEvents.
 */
package com.zalbedex.ui.levels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.zalbedex.dataClasses.LevelLockItem
import com.zalbedex.dataClasses.LevelOpenItem
import com.zalbedex.dataClasses.QuestionArgs
import com.zalbedex.db.KingimDatabase
import com.zalbedex.db.models.LevelModel
import com.zalbedex.enums.EAlertDialogType
import com.zalbedex.enums.EIabProduct
import app.navigation.LevelsFragmentDirections
import app.extensions.formatTwoDecimals
import app.extensions.sendChannelEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEventsManager
import app.analytics.DataSyncManager
import app.analytics.SoundManager
import com.zalbedex.sealedClasses.UIModel
import androidx.navigation.NavDirections

class LevelsFragmentViewModel(
  kingimDb: KingimDatabase,
  savedStateHandle: SavedStateHandle,
  dataSyncManager: DataSyncManager,
  private val soundManager: SoundManager,
  private val analyticsEventsManager: AnalyticsEventsManager
) : LevelsViewModelBase(dataSyncManager, savedStateHandle, kingimDb) {
  sealed class ViewEvent {
    data class NavigateToAllQuestionsFragment(val action: NavDirections) : ViewEvent()
    data class NotifyRecycler(
      val data: List<UIModel>,
      val isAdapterDataCreatedForTheFirstTime: Boolean
    ) : ViewEvent()
    data class ShowUnlockLevelDialog(val price: String, val levelNum: Int) : ViewEvent()
    data class PurchaseLockedLevel(
      val levelModel: LevelModel
    ) : ViewEvent()
  }

  /**
   * Written by onLockedLevelClicked and read by onAlertDialogConfirmed; while it is null,
   * confirming the dialog emits nothing.
   */
  private var selectedLevel: LevelModel? = null
  /**
   * Channel() with no capacity is a rendezvous channel, so each send waits for a receiver.
   * receiveAsFlow hands each event to only one collector.
   */
  private val channel: Channel<ViewEvent> = Channel()
  private val eventFlow = channel.receiveAsFlow()
  private var isFirstLoad: Boolean = true

  /**
   * Joins the formatted price and the currency string with no separator between them.
   */
  private suspend fun loadPurchasePrice(): String {
    val price = dataSyncManager.getProductPrice(EIabProduct.OPEN_LOCKED_LEVEL.id)
    return "${price.formatTwoDecimals()}${dataSyncManager.getCurrency()}"
  }

  private fun emitNavigateToQuestions(model: LevelModel) {
    // Topic id, type and title come from the saved-state arguments in the base class, and the
    // level number comes from the clicked model.
    val action = LevelsFragmentDirections.actionToAllQuestionsFragment(QuestionArgs(topicId, topicType, topicTitle, model.levelNum))
    viewModelScope.sendChannelEvent(channel, ViewEvent.NavigateToAllQuestionsFragment(action))
  }

  fun init() {
    val list: MutableList<UIModel> = mutableListOf()
    // The list is filled inside this coroutine and sent only after the loop, so the screen gets
    // one complete list per call.
    viewModelScope.launch(Dispatchers.IO) {
      val levelEntities = levelDao.getLevels(syncId, topicId)
      // A null count from the DAO counts as 0 solved.
      val solvedCount = progressDao.getSolvedCount(syncId, topicId) ?: 0

      // Starts at 0 and is set only when level 1 is reached, so any level that comes before level
      // 1 in the DAO result is judged with 0.
      var totalQuestionsInFirstLevel = 0
      for (entity in levelEntities) {
        // Находим общее количество вопросов в первом уровне
        if (entity.levelNum == 1) {
          totalQuestionsInFirstLevel = entity.totalNumberOfQuestions
        }

        // The unlock check uses the solved count for the whole topic, not for this level.
        if (entity.isLevelUnlocked(solvedCount, totalQuestionsInFirstLevel)) {
          // Per-level progress is queried only for open levels, again treating null as 0.
          val solvedInThisLevel = progressDao.getLevelProgress(syncId, topicId, entity.levelNum) ?: 0

          list.add(
            UIModel.LevelOpenModel(
              LevelOpenItem(
                levelModel = entity, levelNum = entity.levelNum,  // Передаем entity
                totalSolvedQuestions = solvedInThisLevel, totalQuestions = entity.totalNumberOfQuestions
              )
            )
          )
        } else {
          val questionsToUnlock: Int = entity.getNumOfQuestionsToUnlock(totalQuestionsInFirstLevel)

          // For example, a threshold of 20 with 12 solved in the topic shows 8 left.
          val questionsLeft = questionsToUnlock - solvedCount
          list.add(
            UIModel.LevelLockModel(
              LevelLockItem(
                levelModel = entity, levelNum = entity.levelNum,  // Передаем entity
                questionsLeftToSolveToUnlock = questionsLeft
              )
            )
          )
        }
      }
      // The "soon" row is appended last, even when the topic has no levels.
      list.add(UIModel.LevelSoonModel)
      sendChannelEvent(channel, ViewEvent.NotifyRecycler(list, isFirstLoad))
    }
  }

  /**
   * Dialog types other than UNLOCK_LEVEL are ignored.
   */
  fun onAlertDialogConfirmed(dialogType: EAlertDialogType) {
    if (dialogType == EAlertDialogType.UNLOCK_LEVEL) {
      selectedLevel?.let {
        viewModelScope.sendChannelEvent(
          channel, ViewEvent.PurchaseLockedLevel(
            it
          )
        )
      }
    }
  }

  fun onOpenLevelClicked(levelModel: LevelModel) {
    soundManager.playSound("click")
    // Only the first open of a level logs a level start and marks it opened in the database.
    // Navigation below does not wait for that database write to finish.
    if (!levelModel.isStarted) {
      analyticsEventsManager.logLevelStart(levelModel.topicId, levelModel.levelNum)
      viewModelScope.launch { levelDao.openLevel(syncId, levelModel.levelNum, levelModel.topicId) }
    }

    analyticsEventsManager.logLevelOpen(levelModel.levelNum, topicId)
    analyticsEventsManager.logLevelOpenNum(levelModel.levelNum, topicId)

    emitNavigateToQuestions(levelModel)
  }

  fun getEvents(): Flow<ViewEvent> {
    return this.eventFlow
  }

  fun onLockedLevelClicked(levelModel: LevelModel) {
    viewModelScope.launch(Dispatchers.IO) {
      soundManager.playSound("locked")
      analyticsEventsManager.logLevelLockedClicked(levelModel.levelNum, topicId)

      // The price is fetched before the level is stored and the dialog is requested, so the dialog
      // always carries a price.
      val price = loadPurchasePrice()
      setSelectedLevel(levelModel)
      sendChannelEvent(
        channel,
        ViewEvent.ShowUnlockLevelDialog(price, levelModel.levelNum)
      )
    }
  }

  /**
   * Navigates directly, without the sound, analytics or marking as started that onOpenLevelClicked
   * performs.
   */
  fun onLevelSelected(levelModel: LevelModel) {
    emitNavigateToQuestions(levelModel)
  }

  fun setSelectedLevel(levelModel: LevelModel?) {
    selectedLevel = levelModel
  }
}
