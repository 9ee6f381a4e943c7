package com.zalbedex.enums

/** The market's free-coins rows: a rewarded video and the social rows. */
enum class EMarketNormalRowType { REWARDED_VIDEO, WHATSAPP, FACEBOOK, INSTAGRAM, TIKTOK }
