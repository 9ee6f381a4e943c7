package app.analytics

import android.app.Application
import com.bumptech.glide.Glide
import com.zalbedex.db.KingimDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The question pictures. After the first download of a db type its question pictures
 * are fetched into Glide's disk cache in the background, so the first questions open without waiting.
 */
class ImagesManager(
    private val application: Application,
    private val applicationScope: CoroutineScope,
    private val kingimDb: KingimDatabase,
    private val utilsManager: DeviceHelper,
    private val analyticsEventsManager: AnalyticsEventsManager,
    private val dataSyncManager: DataSyncManager
) {
    fun onFirstEntranceAfterSplash() {
        if (!utilsManager.isNetworkConnected()) return

        applicationScope.launch(Dispatchers.IO) {
            kingimDb.questionDao().getQuestionsForDbType(dataSyncManager.dbTypeCode).forEach {
                Glide.with(application).downloadOnly().load(dataSyncManager.getQuestionImageUrl(it.folder, it.image)).submit()
            }
        }
    }
}
