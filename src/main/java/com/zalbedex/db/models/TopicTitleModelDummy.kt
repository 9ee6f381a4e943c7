package com.zalbedex.db.models

import com.google.gson.annotations.SerializedName

// Same fields serialized under short keys
data class TopicTitleModelDummy(@SerializedName("a") val code: String = "", @SerializedName("b") val name: String = "")
