/*
 * Looks up an EIabProduct by id and returns one of its fields, or 0f, 0 or false for an unknown
 * id.
 */
@file:JvmName("EIabProductTypeKt")

package com.zalbedex.enums

fun String.getDefaultPriceForProduct() =
    EIabProduct.values().find { it.id == this }?.defaultPrice ?: 0f

fun String.getRewardAmountForProduct() =
    EIabProduct.values().find { it.id == this }?.rewardAmount?: 0

/**
 * An unknown id reads as non-consumable.
 */
fun String.isConsumable() =
    EIabProduct.values().find { it.id == this }?.isConsumable?: false
