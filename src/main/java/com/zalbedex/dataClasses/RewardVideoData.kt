package com.zalbedex.dataClasses

import com.zalbedex.enums.ERewardedAdType

/**
 * A rewarded-ad request: the closed event to send, the coins it earns, the rewarded_type logged and the
 * earn_virtual_currency type.
 */
data class RewardVideoData(
    val eRewardedAdType: ERewardedAdType,
    val rewardAmount: Int,
    val rewardedType: String,
    val rewardedCoinsType: String?
)
