package id

import com.zalbedex.enums.EIabProduct

/** The Play product id of every in-app product. */
object ProductIds {
    val productIds: List<String> = EIabProduct.values().map { it.id }
}
