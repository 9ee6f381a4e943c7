package com.zalbedex.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.zalbedex.db.models.PointModel
import com.zalbedex.db.models.TopicTitleModel
import com.zalbedex.db.models.TopicTitleModelDummy
import typetoken.TypeToken

/**
 * Lists and points are stored as Gson JSON; topic titles in the short-key form of
 * TopicTitleModelDummy.
 */
class Converters {
    private val gson = Gson()

    @TypeConverter fun fromStrings(list: List<String>): String = gson.toJson(list)
    @TypeConverter fun toStrings(json: String): List<String> = gson.fromJson(json, object : TypeToken<List<String>>() {}.type)

    @TypeConverter fun fromPoint(point: PointModel): String = gson.toJson(point)
    @TypeConverter fun toPoint(json: String): PointModel = gson.fromJson(json, PointModel::class.java)

    @TypeConverter fun fromPoints(list: ArrayList<PointModel>): String = gson.toJson(list)
    @TypeConverter fun toPoints(json: String): ArrayList<PointModel> = gson.fromJson(json, object : TypeToken<ArrayList<PointModel>>() {}.type)

    @TypeConverter fun fromTitles(list: List<TopicTitleModel>): String = gson.toJson(list.map { TopicTitleModelDummy(it.code, it.name) })
    @TypeConverter fun toTitles(json: String): List<TopicTitleModel> =
        gson.fromJson<List<TopicTitleModelDummy>>(json, object : TypeToken<List<TopicTitleModelDummy>>() {}.type).map { TopicTitleModel(it.code, it.name) }
}
