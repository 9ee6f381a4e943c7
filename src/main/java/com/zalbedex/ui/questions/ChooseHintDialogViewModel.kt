/*
 * Builds the hint rows for the choose-hint dialog from the HintsDialogData held in the saved state
 * and sends them to the view as a single event. The topic type decides the fixed hints, and the
 * image type plus the used flags decide which optional hints are added. Rows keep insertion order,
 * so the order of the checks is the order shown.
 */
package com.zalbedex.ui.questions

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.extensions.sendChannelEvent
import com.zalbedex.dataClasses.HintRowItem
import com.zalbedex.dataClasses.HintsDialogData
import com.zalbedex.enums.EHint
import com.zalbedex.enums.EQuestionImageType
import com.zalbedex.enums.ETopicType
import com.zalbedex.sealedClasses.UIModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class ChooseHintDialogViewModel(private val savedStateHandle:SavedStateHandle):ViewModel() {
    sealed class UiState{
        /**
         * Carries the whole list to show; the fragment replaces the adapter's items with it.
         */
        data class NotifyRecycler(val data:List<UIModel>):UiState()
    }
    /**
     * Default capacity makes this a rendezvous channel: a send waits until a collector receives
     * it, and receiveAsFlow hands each event to one collector only.
     */
    private val eventsChannel = Channel<UiState>()
    val events = eventsChannel.receiveAsFlow()

    fun loadHints(){
        val hintsDialogData = getHintsDialogData()
        // With nothing stored under the key, no event is sent and the dialog keeps an empty list.
        if(hintsDialogData!= null){
            val returnList = ArrayList<UIModel>()
            when(hintsDialogData.eTopicType){
                // Example: a zoom image with the zoom hint unused and letter removal already used
                // yields REVEAL_ONE_LETTER, IMAGE_ZOOM_OUT, REVEAL_ANSWER.
                ETopicType.TYPE_NORMAL -> {
                    returnList.add(UIModel.HintRowModel(HintRowItem(EHint.REVEAL_ONE_LETTER)))
                    if(hintsDialogData.eQuestionImageType == EQuestionImageType.TYPE_ZOOM && !hintsDialogData.isZoomHintUsed){
                        returnList.add(UIModel.HintRowModel(HintRowItem(EHint.IMAGE_ZOOM_OUT)))
                    }
                    // Mask images get the reveal-more hint only while isRevealMoreOfMaskHintUsed
                    // is false; other image types never get it.
                    if(hintsDialogData.eQuestionImageType == EQuestionImageType.TYPE_MASK && !hintsDialogData.isRevealMoreOfMaskHintUsed){
                        returnList.add(UIModel.HintRowModel(HintRowItem(EHint.REVEAL_MORE_OF_THE_PIC)))
                    }
                    if(!hintsDialogData.isRemoveUnnecessaryLettersHintUsed){
                        returnList.add(UIModel.HintRowModel(HintRowItem(EHint.REMOVE_UNNECESSARY_LETTERS)))
                    }
                    returnList.add(UIModel.HintRowModel(HintRowItem(EHint.REVEAL_ANSWER)))

                }
                ETopicType.TYPE_MC -> {
                    returnList.add(UIModel.HintRowModel(HintRowItem(EHint.REMOVE_ONE_ANSWER)))
                    if(hintsDialogData.eQuestionImageType == EQuestionImageType.TYPE_ZOOM && !hintsDialogData.isZoomHintUsed){
                        returnList.add(UIModel.HintRowModel(HintRowItem(EHint.IMAGE_ZOOM_OUT)))
                    }
                }
                ETopicType.TYPE_FTD -> {
                    returnList.add(UIModel.HintRowModel(HintRowItem(EHint.REVEAL_ONE_DIFFERENCE)))
                    returnList.add(UIModel.HintRowModel(HintRowItem(EHint.REVEAL_ANSWER)))
                }
                else -> {

                }
            }

            // Topic types outside the three handled ones reach here with an empty list, which is
            // still sent.
            viewModelScope.sendChannelEvent(eventsChannel, UiState.NotifyRecycler(returnList))
        }
    }

    /**
     * Returns null when the key is absent, which makes loadHints do nothing.
     */
    private fun getHintsDialogData() = savedStateHandle.get<HintsDialogData>(
        "hintsDialogData")

}
