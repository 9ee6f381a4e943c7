package helpers

import android.app.Application
import app.analytics.DataSyncManager
import app.extensions.formatTwoDecimals
import app.utils.GameConfig
import com.zalbedex.enums.EIabProduct
import com.zalbedex.sealedClasses.UIModel

/** The market's purchase rows: premium (unless the ads are already removed), then the coin packs the game sells. */
object PurchaseRows {
    fun build(application: Application, dataSyncManager: DataSyncManager, isAdsRemoved: Boolean): List<UIModel> =
        GameConfig.iabProducts.filter { it != EIabProduct.PREMIUM || !isAdsRemoved }.map {
            UIModel.PurchaseRow(it, "${dataSyncManager.getProductPrice(it.id).formatTwoDecimals()} ${dataSyncManager.getCurrency()}")
        }
}
