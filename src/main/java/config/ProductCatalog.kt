package config

import com.android.billingclient.api.QueryProductDetailsParams
import com.zalbedex.enums.EIabProduct

/**
 * Every product the purchase paths look up, premium, coins and the unlock products alike.
 */
object ProductCatalog {
    val PRODUCTS: List<QueryProductDetailsParams.Product> = EIabProduct.values().map {
        QueryProductDetailsParams.Product.newBuilder().setProductId(it.id).setProductType(it.type).build()
    }
}
