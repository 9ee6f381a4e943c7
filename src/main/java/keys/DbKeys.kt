package keys

import com.zalbedex.network.model.firebase.FSQuestion

/**
 * Map keys for a question or level inside one db type; fsQuestionKey gives the same key as
 * questionKey for the same question.
 */
object DbKeys {
    fun questionKey(topicId: Int, questionId: Int) = "$topicId-$questionId"

    fun levelKey(topicId: Int, levelNum: Int) = "$topicId-$levelNum"

    fun fsQuestionKey(fsQuestion: FSQuestion) = questionKey(fsQuestion.topicId, fsQuestion.id)
}
