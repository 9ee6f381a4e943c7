/*
 * Builds the app's shared services by hand: each provide function constructs a fresh object from
 * the dependencies passed to it, so the caller must call them in dependency order and reuse the
 * results to get one instance of each. The chain runs from Application and a coroutine scope
 * through AnalyticsEventsManager, DeviceHelper, RemoteConfigManager and DataStoreManager into
 * DataSyncManager. DataSyncManager then feeds the sound, image, ads and purchase managers and the
 * network API. On the network side, a logging interceptor and a time header interceptor go into
 * one OkHttpClient, and provideKingimApi wraps that client in Retrofit with a Gson that parses UTC
 * timestamps.
 */
package com.zalbedex.di

import android.app.Application
import androidx.room.Room
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zalbedex.db.KingimDatabase
import com.zalbedex.managers.adsManager.AdsManager
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import database.DatabaseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import app.analytics.AnalyticsEventsManager
import app.analytics.DataStoreManager
import app.analytics.DataSyncManager
import app.analytics.DeviceHelper
import app.analytics.ImagesManager
import app.analytics.PurchaseManager
import app.analytics.RemoteConfigManager
import app.analytics.SoundManager
import network.CallAdapterFactory
import network.KingimApi
import network.TimeHeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AppModule {

    /**
     * BODY level logs the full headers and body of every request and response, so it is on only
     * in a debug build.
     */
    fun provideLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().setLevel(
            if (DatabaseManager.isDebugBuild()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        )


    fun provideTimeHeaderInterceptor(): TimeHeaderInterceptor = TimeHeaderInterceptor()


    /**
     * OkHttp runs application interceptors in the order they are added, so the logging interceptor
     * is outermost: it logs the request before the time header interceptor sees it, and logs the
     * response after that interceptor returns.
     */
    fun provideHttpClient(
        interceptor: HttpLoggingInterceptor,
        timeHeaderInterceptor: TimeHeaderInterceptor
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(timeHeaderInterceptor)
            .build()
    }

    /**
     * SupervisorJob stops one failed child coroutine from cancelling its siblings or the scope.
     * The context has no dispatcher, so coroutines launched here run on Dispatchers.Default unless
     * they name another.
     */
    fun provideApplicationScope() = CoroutineScope(SupervisorJob())


    fun provideDataStoreManager(app: Application) =
        DataStoreManager(app)


    /**
     * With fallbackToDestructiveMigration, Room drops and recreates the tables when the schema
     * version changes and no migration exists, so stored rows are lost on such an upgrade. Each
     * call opens a new database object, so it should be built once and shared.
     */
    fun provideDatabase(app: Application) = Room.databaseBuilder(
        app,
        KingimDatabase::class.java,
        "kingim_database.db"
    ).fallbackToDestructiveMigration().build()


    fun provideDeviceHelper(
        app: Application,
        analyticsEventsManager: AnalyticsEventsManager
    ) =
        DeviceHelper(app, analyticsEventsManager)

    fun provideAnalyticsEventsManager(
        app: Application
    ) =
        AnalyticsEventsManager(app)


    fun provideSoundManager(
        app: Application,
        applicationScope: CoroutineScope,
        dataSyncManager: DataSyncManager
    ) =
        SoundManager(app, applicationScope, dataSyncManager)


    fun provideImagesManager(
        app: Application,
        applicationScope: CoroutineScope,
        kingimDb: KingimDatabase,
        utilsManager: DeviceHelper,
        analyticsEventsManager: AnalyticsEventsManager,
        dataSyncManager: DataSyncManager
    ) =
        ImagesManager(
            app,
            applicationScope,
            kingimDb,
            utilsManager,
            analyticsEventsManager,
            dataSyncManager
        )


    /**
     * Needs an AdsManager, so provideAdsManager has to run first. The constructor takes
     * dataSyncManager ahead of soundManager, the reverse of this function's parameter order, so
     * keep the argument list matched to the constructor when editing.
     */
    fun providePurchaseManager(
        app: Application,
        applicationScope: CoroutineScope,
        analyticsEventsManager: AnalyticsEventsManager,
        soundManager: SoundManager,
        dataSyncManager: DataSyncManager,
        adsManager: AdsManager,
        kingimDb: KingimDatabase,
        utilsManager: DeviceHelper
    ) =
        PurchaseManager(
            app,
            applicationScope,
            analyticsEventsManager,
            dataSyncManager,
            soundManager,
            adsManager,
            kingimDb,
            utilsManager
        )

    fun provideAdsManager(
        application: Application,
        applicationScope: CoroutineScope,
        analyticsEventsManager: AnalyticsEventsManager,
        dataSyncManager: DataSyncManager,
        soundManager: SoundManager,
        utilsManager: DeviceHelper
    ) =
        AdsManager(
            application,
            applicationScope,
            analyticsEventsManager,
            dataSyncManager,
            soundManager,
            utilsManager
        )

    /**
     * All four arguments must already be built. SoundManager, ImagesManager, AdsManager,
     * PurchaseManager and the API all take the result, which puts DataSyncManager in the middle of
     * the build order.
     */
    fun provideDataSyncManager(
        dataStoreManager: DataStoreManager,
        analyticsEventsManager: AnalyticsEventsManager,
        remoteConfigManager: RemoteConfigManager,
        utilsManager: DeviceHelper
    ) =
        DataSyncManager(
            dataStoreManager,
            analyticsEventsManager,
            remoteConfigManager,
            utilsManager
        )


    fun provideRemoteConfigManager(applicationScope: CoroutineScope) = RemoteConfigManager(
        applicationScope
    )


    /**
     * The base URL is read from dataSyncManager once, when this runs. Retrofit throws
     * IllegalArgumentException if it is not a valid HTTP URL.
     */
    fun provideKingimApi(client: OkHttpClient, dataSyncManager: DataSyncManager): KingimApi {

        //gson object with the date format
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, object : JsonDeserializer<Date?> {
            // The 'Z' is a quoted literal, so it is matched as plain text; the formatter's time zone
            // is set to UTC so the time reads as the server's UTC.
            private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
            // One formatter serves every network thread, and SimpleDateFormat is not thread-safe.
            @Synchronized
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type?,
                context: JsonDeserializationContext?
            ): Date? {
                // Only ParseException is caught, so a badly formatted date field becomes null and
                // the rest of the response still parses. For instance, a value without the three
                // millisecond digits fails at the '.' and yields null. The adapter is only a
                // deserializer, so Gson still writes Date fields in its default format.
                return try {
                    dateFormat.parse(json.asString)
                } catch (ignored: ParseException) {
                    null
                }
            }
        }).create()

        // The Gson built above goes into the converter, so every Date field in a response passes
        // through the UTC parser.
        return Retrofit.Builder()
            .baseUrl(dataSyncManager.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(CallAdapterFactory())
            .build().create(KingimApi::class.java)
    }
}
