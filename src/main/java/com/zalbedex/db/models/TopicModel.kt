package com.zalbedex.db.models

import androidx.room.Entity
import androidx.room.Ignore
import com.zalbedex.enums.ETopicType

@Entity(tableName = "topics", primaryKeys = ["dbTypeCode", "topicId"])
class TopicModel(
    var dbTypeCode: String,
    var topicId: Int,
    var title: String,
    var folder: String?,
    var imageUrl: String,
    var type: Int,
    var minSolvedToUnlock: Int,
    var isLocked: Boolean
) {
    var totalQuestionsInTopic = 0
    var purchased = false
    var topicTitles: List<TopicTitleModel> = emptyList()

    @get:Ignore val isPurchased: Boolean get() = purchased

    val topicType: ETopicType get() = ETopicType.fromType(type)

    /** Open when bought, or when not sold only and [solvedInGame] (solved plus score) reaches minSolvedToUnlock. */
    fun isTopicUnlocked(solvedInGame: Int) = isPurchased || (!isLocked && solvedInGame >= minSolvedToUnlock)

    @Ignore @JvmName("updateTitle") fun setTitle(title: String) { this.title = title }
    @Ignore @JvmName("updateFolder") fun setFolder(folder: String?) { this.folder = folder }
    @Ignore @JvmName("updateImageUrl") fun setImageUrl(imageUrl: String) { this.imageUrl = imageUrl }
    @Ignore @JvmName("updateMinSolvedToUnlock") fun setMinSolvedToUnlock(count: Int) { minSolvedToUnlock = count }
    @Ignore @JvmName("updateType") fun setType(type: Int) { this.type = type }
    @Ignore @JvmName("updateLocked") fun setLocked(locked: Boolean) { isLocked = locked }
    @Ignore @JvmName("updateTotalQuestionsInTopic") fun setTotalQuestionsInTopic(count: Int) { totalQuestionsInTopic = count }

    /**
     * titles maps a language code to the title in that language.
     */
    fun initTopicTitles(titles: Map<String, String>) {
        topicTitles = titles.map { TopicTitleModel(it.key, it.value) }
    }

    /**
     * A reset game starts the topic as never bought; the server fields stay.
     */
    fun resetData() {
        purchased = false
    }
}
