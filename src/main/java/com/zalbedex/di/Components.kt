/*
 * Builds the dependency graph as plain objects that implement the Hilt component, builder and
 * entry-point interfaces the runtime managers cast to. AppComponent keeps each shared object as a
 * lazy property. It fills @Inject fields by reflection from a map of type to instance, and maps
 * each ViewModel key to a constructor call. The retained, activity, fragment, view and service
 * components keep little state: their builder methods return themselves or a new object that wraps
 * the same AppComponent, and member injection is delegated to it. ViewModelC carries a
 * SavedStateHandle from the builder into the ViewModel constructors, so each ViewModel gets its
 * own handle while sharing the singletons.
 */
package com.zalbedex.di

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsEventsManager
import app.analytics.DataStoreManager
import app.analytics.DataSyncManager
import app.analytics.DeviceHelper
import app.analytics.ImagesManager
import app.analytics.PurchaseManager
import app.analytics.RemoteConfigManager
import app.analytics.SoundManager
import com.zalbedex.base.BaseActivitySharedViewModel
import com.zalbedex.base.BaseActivityViewModel
import com.zalbedex.base.BaseFragmentViewModel
import com.zalbedex.customViews.CardGridViewComponent
import com.zalbedex.customViews.CustomHeaderViewComponent
import com.zalbedex.customViews.HelpsFtdLayoutComponent
import com.zalbedex.customViews.HelpsLayoutComponent
import com.zalbedex.customViews.QuestionImageLayoutComponent
import com.zalbedex.customViews.QuestionViewComponent
import com.zalbedex.customViews.SolvedBtnsLayoutComponent
import com.zalbedex.customViews.blocksKeyboard.BlocksKeyboardLayoutComponent
import com.zalbedex.customViews.ftd.FtdLayoutComponent
import com.zalbedex.db.KingimDatabase
import com.zalbedex.managers.adsManager.AdsManager
import com.zalbedex.ui.EventDialogViewModel
import com.zalbedex.ui.dbType.ChooseDbTypeFragmentViewModel
import com.zalbedex.ui.dialogs.WelcomeDialogFragmentViewModel
import com.zalbedex.ui.levels.LevelMcFinishDialogFragmentViewModel
import com.zalbedex.ui.levels.LevelMcRetryDialogFragmentViewModel
import com.zalbedex.ui.levels.LevelsFragmentViewModel
import com.zalbedex.ui.levels.LevelsMcFragmentViewModel
import com.zalbedex.ui.levels.McGameSessionViewModel
import com.zalbedex.ui.main.MainActivityViewModel
import com.zalbedex.ui.questions.ChooseHintDialogFragment
import com.zalbedex.ui.questions.ChooseHintDialogViewModel
import com.zalbedex.ui.main.MainFragmentViewModel
import com.zalbedex.ui.main.MainSharedViewModel
import com.zalbedex.ui.questions.AllQuestionsFragment
import com.zalbedex.ui.questions.AllQuestionsFragmentViewModel
import com.zalbedex.ui.questions.AllQuestionsFtdFragment
import com.zalbedex.ui.questions.QuestionFragment
import com.zalbedex.ui.questions.QuestionFragmentViewModel
import com.zalbedex.ui.questions.QuestionFtdFailFragment
import com.zalbedex.ui.questions.QuestionFtdFailViewModel
import com.zalbedex.ui.questions.QuestionFtdFinishFragment
import com.zalbedex.ui.questions.QuestionFtdFinishViewModel
import com.zalbedex.ui.questions.QuestionFtdFragment
import com.zalbedex.ui.questions.QuestionFtdViewModel
import com.zalbedex.ui.questions.QuestionMcFragment
import com.zalbedex.ui.questions.QuestionMcViewModel
import com.zalbedex.ui.splash.SplashFragmentViewModel
import com.zalbedex.ui.dbType.ChangeDbTypeDialogFragmentViewModel
import com.zalbedex.ui.dialogs.FgDialogFragmentViewModel
import com.zalbedex.ui.luckyWheel.LuckyWheelDialogViewModel
import com.zalbedex.ui.luckyWheel.LuckyWheelFragmentViewModel
import com.zalbedex.ui.market.MarketFragmentViewModel
import com.zalbedex.ui.settings.AboutFragmentViewModel
import com.zalbedex.ui.settings.SettingsFragmentViewModel
import com.zalbedex.ui.settings.StatisticsFragmentViewModel
import repositories.MarketRepository
import com.zalbedex.ui.topics.TopicsFragmentViewModel
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.components.ViewComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.components.ViewWithFragmentComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.builders.ViewComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.components.SingletonComponent
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import navigation.AdsManagerInjector
import navigation.AllQuestionsFragmentInjector
import navigation.AllQuestionsFragmentViewModelKey
import navigation.AllQuestionsFtdFragmentInjector
import navigation.AllQuestionsFtdFragmentViewModelFactory
import navigation.AllQuestionsFtdFragmentViewModelKey
import navigation.ChooseHintDialogFragmentInjector
import navigation.ChooseHintDialogViewModelKey
import navigation.QuestionFragmentInjector
import navigation.QuestionFragmentViewModelKey
import navigation.QuestionFtdFailFragmentInjector
import navigation.QuestionFtdFailViewModelKey
import navigation.QuestionFtdFinishFragmentInjector
import navigation.QuestionFtdFinishViewModelKey
import navigation.QuestionFtdFragmentInjector
import navigation.QuestionFtdViewModelKey
import navigation.QuestionMcFragmentInjector
import navigation.QuestionMcViewModelKey

/**
 * The Hilt components, written by hand against hilt-android's runtime (no annotation processor).
 * [app.di.BaseApplication] owns [AppComponent]; the runtime managers reach the others through
 * their entry points: ActivityComponentManager -> [RetainedC] -> [ActivityC] -> [FragmentC] and
 * [ViewC], ServiceComponentManager -> [ServiceC], DefaultViewModelFactories -> [ViewModelC].
 *
 * How a base class joins (what Hilt's generated `Hilt_X` bases do; navigation/ *Base.java and
 * customViews/ *Base.java are such copies):
 * - activity: implement `GeneratedComponentManagerHolder` with an `ActivityComponentManager(this)`
 *   (`componentManager()`, `generatedComponent() = componentManager.generatedComponent()`); in the
 *   constructor `addOnContextAvailableListener { (generatedComponent() as MembersInjection)
 *   .injectMembers(this) }`; `override val defaultViewModelProviderFactory get() =
 *   DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)`.
 * - fragment or dialog fragment: as navigation/ *FragmentBase.java, implement
 *   `GeneratedComponentManager<Any>` with a `FragmentComponentManager(this)`; in `onAttach`
 *   `(generatedComponent() as MembersInjection).injectMembers(this)` once; `onGetLayoutInflater`
 *   returns `inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))`;
 *   `defaultViewModelProviderFactory` is `DefaultViewModelFactories.getFragmentFactory(this, super...)`.
 *   A fragment with a navigation/ *FragmentInjector joins [FragmentC] as its supertype with
 *   `override fun inject(fragment: X) = injectMembers(fragment)`.
 * - service: in `onCreate`, before `super.onCreate()`,
 *   `(ServiceComponentManager(this).generatedComponent() as MembersInjection).injectMembers(this)`.
 * - view: customViews/ *Base.java with `ViewComponentManager(this, false)`; a view joins by adding
 *   its customViews *Component interface to [ViewC]'s supertypes.
 * - ViewModel: one entry in [AppComponent.viewModels]; `by viewModels()` then builds it.
 */
fun interface MembersInjection {
    /** Sets every `@Inject` field of [target] and its superclasses from the application graph. */
    fun injectMembers(target: Any)
}

/** The singleton component: AppModule's provide functions, each called once, on first use. */
class AppComponent(val application: Application) : SingletonComponent, GeneratedComponent, MembersInjection,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {

    /**
     * Each lazy runs its provider on first read and only once. Kotlin's default lazy is
     * synchronized, so two threads reading it first still get a single instance.
     */
    val applicationScope by lazy { AppModule.provideApplicationScope() }
    val dataStoreManager by lazy { AppModule.provideDataStoreManager(application) }
    val database by lazy { AppModule.provideDatabase(application) }
    val analyticsEventsManager by lazy { AppModule.provideAnalyticsEventsManager(application) }
    /**
     * The first read of deviceHelper also builds analyticsEventsManager, because the argument
     * reads that property. Build order follows these reads, not the order of declaration.
     */
    val deviceHelper by lazy { AppModule.provideDeviceHelper(application, analyticsEventsManager) }
    val remoteConfigManager by lazy { AppModule.provideRemoteConfigManager(applicationScope) }
    /**
     * Reading dataSyncManager first builds dataStoreManager, analyticsEventsManager,
     * remoteConfigManager (and with it applicationScope) and deviceHelper.
     */
    val dataSyncManager by lazy {
        AppModule.provideDataSyncManager(dataStoreManager, analyticsEventsManager, remoteConfigManager, deviceHelper)
    }
    /**
     * Building soundManager pulls in the whole dataSyncManager chain above.
     */
    val soundManager by lazy { AppModule.provideSoundManager(application, applicationScope, dataSyncManager) }
    /**
     * Its first read builds soundManager, dataSyncManager and deviceHelper along with their own
     * dependencies.
     */
    val adsManager by lazy {
        AppModule.provideAdsManager(application, applicationScope, analyticsEventsManager, dataSyncManager, soundManager, deviceHelper)
    }
    /**
     * Needs adsManager and database among others, so its first read can build most of the graph.
     */
    val purchaseManager by lazy {
        AppModule.providePurchaseManager(application, applicationScope, analyticsEventsManager, soundManager,
            dataSyncManager, adsManager, database, deviceHelper)
    }
    /**
     * Builds database and dataSyncManager if nothing has read them yet.
     */
    val imagesManager by lazy {
        AppModule.provideImagesManager(application, applicationScope, database, deviceHelper,
            analyticsEventsManager, dataSyncManager)
    }
    /**
     * The two interceptors exist only to be passed into httpClient below.
     */
    val loggingInterceptor by lazy { AppModule.provideLoggingInterceptor() }
    val timeHeaderInterceptor by lazy { AppModule.provideTimeHeaderInterceptor() }
    /**
     * One client, shared by every caller of httpClient and by kingimApi.
     */
    val httpClient by lazy { AppModule.provideHttpClient(loggingInterceptor, timeHeaderInterceptor) }
    /**
     * Also reads dataSyncManager, so building the API builds that chain as well.
     */
    val kingimApi by lazy { AppModule.provideKingimApi(httpClient, dataSyncManager) }

    /** What an `@Inject` field of each type receives. */
    private val bindings: Map<Class<*>, () -> Any> = mapOf(
        Application::class.java to { application },
        Context::class.java to { application },
        CoroutineScope::class.java to { applicationScope },
        DataStoreManager::class.java to { dataStoreManager },
        KingimDatabase::class.java to { database },
        AnalyticsEventsManager::class.java to { analyticsEventsManager },
        DeviceHelper::class.java to { deviceHelper },
        RemoteConfigManager::class.java to { remoteConfigManager },
        DataSyncManager::class.java to { dataSyncManager },
        SoundManager::class.java to { soundManager },
        AdsManager::class.java to { adsManager },
        PurchaseManager::class.java to { purchaseManager },
        ImagesManager::class.java to { imagesManager },
    )

    /**
     * The Hilt ViewModels, one line each as their classes build: key (the navigation/ *ViewModelKey,
     * else the class name) to constructor call, e.g.
     * `ChooseHintDialogViewModelKey.getKey() to { ChooseHintDialogViewModel(it) },`
     */
    val viewModels: Map<String, AppComponent.(SavedStateHandle) -> ViewModel> = mapOf(
        AboutFragmentViewModel::class.java.name to { AboutFragmentViewModel(application, dataSyncManager, deviceHelper) },
        AllQuestionsFragmentViewModelKey.getKey() to {
            // it is the SavedStateHandle passed to the lambda. The receiver is AppComponent, so
            // names such as dataSyncManager resolve to its lazy properties.
            AllQuestionsFragmentViewModel(dataSyncManager, database, analyticsEventsManager, soundManager, it)
        },
        AllQuestionsFtdFragmentViewModelKey.getKey() to {
            // Built by a factory, with adsManager set afterwards through AdsManagerInjector. The
            // ViewModel has no adsManager until that call inside also returns.
            AllQuestionsFtdFragmentViewModelFactory.create(application, database, dataSyncManager, analyticsEventsManager, soundManager, it)
                .also { vm -> AdsManagerInjector.injectAdsManager(vm, adsManager) }
        },
        BaseActivitySharedViewModel::class.java.name to { BaseActivitySharedViewModel(dataSyncManager) },
        BaseActivityViewModel::class.java.name to { BaseActivityViewModel(dataSyncManager, soundManager, purchaseManager) },
        BaseFragmentViewModel::class.java.name to { BaseFragmentViewModel(application, dataSyncManager) },
        ChangeDbTypeDialogFragmentViewModel::class.java.name to { ChangeDbTypeDialogFragmentViewModel(dataSyncManager, database) },
        ChooseDbTypeFragmentViewModel::class.java.name to { ChooseDbTypeFragmentViewModel(dataSyncManager) },
        ChooseHintDialogViewModelKey.getKey() to { ChooseHintDialogViewModel(it) },
        EventDialogViewModel::class.java.name to { EventDialogViewModel(application, adsManager, soundManager) },
        FgDialogFragmentViewModel::class.java.name to { FgDialogFragmentViewModel(application, analyticsEventsManager, dataSyncManager) },
        LevelMcFinishDialogFragmentViewModel::class.java.name to { LevelMcFinishDialogFragmentViewModel(dataSyncManager, database) },
        LevelMcRetryDialogFragmentViewModel::class.java.name to {
            // The argument order follows each constructor, so the order of shared objects differs
            // from entry to entry.
            LevelMcRetryDialogFragmentViewModel(dataSyncManager, analyticsEventsManager, database)
        },
        LevelsFragmentViewModel::class.java.name to {
            // Here the handle is the second argument. Each entry passes it wherever its
            // constructor takes it.
            LevelsFragmentViewModel(database, it, dataSyncManager, soundManager, analyticsEventsManager)
        },
        LevelsMcFragmentViewModel::class.java.name to {
            // This entry passes the handle last.
            LevelsMcFragmentViewModel(dataSyncManager, analyticsEventsManager, soundManager, database, it)
        },
        LuckyWheelDialogViewModel::class.java.name to { LuckyWheelDialogViewModel(soundManager, dataSyncManager) },
        LuckyWheelFragmentViewModel::class.java.name to {
            // Takes no handle, so the lambda ignores it.
            LuckyWheelFragmentViewModel(dataSyncManager, analyticsEventsManager, soundManager)
        },
        MainActivityViewModel::class.java.name to {
            // Among the activity-level ViewModels, only this one takes the handle.
            MainActivityViewModel(application, dataSyncManager, soundManager, it, adsManager, deviceHelper, analyticsEventsManager)
        },
        MainFragmentViewModel::class.java.name to {
            // No handle; all five arguments are shared objects.
            MainFragmentViewModel(application, dataSyncManager, analyticsEventsManager, soundManager, database)
        },
        MainSharedViewModel::class.java.name to { MainSharedViewModel(dataSyncManager, database, analyticsEventsManager) },
        MarketFragmentViewModel::class.java.name to {
            // Each MarketFragmentViewModel gets a new MarketRepository, not one shared through the
            // graph.
            MarketFragmentViewModel(application, MarketRepository(), dataSyncManager, analyticsEventsManager, adsManager,
                soundManager, purchaseManager, database)
        },
        McGameSessionViewModel::class.java.name to { McGameSessionViewModel(dataSyncManager, database) },
        QuestionFragmentViewModelKey.getKey() to {
            // The handle is the last argument here and in QuestionMcViewModel.
            QuestionFragmentViewModel(analyticsEventsManager, application, dataSyncManager, soundManager, database, it)
        },
        QuestionFtdFailViewModelKey.getKey() to {
            // This entry passes the handle first.
            QuestionFtdFailViewModel(it, application, analyticsEventsManager, dataSyncManager, soundManager, database)
        },
        QuestionFtdFinishViewModelKey.getKey() to {
            // This entry passes the handle third.
            QuestionFtdFinishViewModel(database, application, it, analyticsEventsManager, soundManager, dataSyncManager)
        },
        QuestionFtdViewModelKey.getKey() to {
            // The only question ViewModel that also receives remoteConfigManager.
            QuestionFtdViewModel(dataSyncManager, application, analyticsEventsManager, soundManager, remoteConfigManager, database, it)
        },
        QuestionMcViewModelKey.getKey() to {
            // Takes the same arguments in the same order as QuestionFragmentViewModel.
            QuestionMcViewModel(analyticsEventsManager, application, dataSyncManager, soundManager, database, it)
        },
        SettingsFragmentViewModel::class.java.name to { SettingsFragmentViewModel(dataSyncManager, database, analyticsEventsManager) },
        SplashFragmentViewModel::class.java.name to {
            // Creating it reads seven shared objects, so its first creation builds much of the
            // graph.
            SplashFragmentViewModel(database, deviceHelper, dataSyncManager, remoteConfigManager, dataStoreManager,
                analyticsEventsManager, imagesManager)
        },
        StatisticsFragmentViewModel::class.java.name to { StatisticsFragmentViewModel(dataSyncManager, database) },
        TopicsFragmentViewModel::class.java.name to {
            // No handle is passed.
            TopicsFragmentViewModel(dataSyncManager, database, soundManager, analyticsEventsManager)
        },
        WelcomeDialogFragmentViewModel::class.java.name to { WelcomeDialogFragmentViewModel(soundManager, dataSyncManager) },
    )

    /**
     * Calls Class.forName on each key, so every key, including those from the *ViewModelKey
     * getters, must be a loadable class name. Lazy, so the classes load on the first ViewModel
     * request.
     */
    private val viewModelClasses by lazy { viewModels.mapKeys { Class.forName(it.key) } }

    override fun injectMembers(target: Any) {
        // generateSequence stops when superclass returns null, which happens after Object.
        generateSequence<Class<*>>(target.javaClass) { it.superclass }.forEach { type ->
            type.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }.forEach {
                // Needed to write private fields.
                it.isAccessible = true
                // Looks up the field's exact declared type. A type missing from bindings fails
                // with IllegalStateException. A Context field receives the application.
                it.set(target, (bindings[it.type] ?: error("No binding for ${it.type.name}"))())
            }
        }
    }

    /**
     * Keys the factory by ViewModel class, with a value of true for each entry. ViewModelC(this)
     * is a builder that has no handle yet.
     */
    fun viewModelFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            viewModelClasses.mapValues { true }, ViewModelC(this))

    /**
     * Each Provider calls the constructor with the given handle every time get() runs, so each
     * call builds a new ViewModel.
     */
    fun viewModelProviders(handle: SavedStateHandle): Map<Class<*>, Provider<ViewModel>> =
        viewModelClasses.mapValues { (_, create) -> Provider { create(handle) } }

    /**
     * A new RetainedC for each call, all sharing this AppComponent.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = RetainedC(this)
    /**
     * A new ServiceC for each call.
     */
    override fun serviceComponentBuilder(): ServiceComponentBuilder = ServiceC(this)
    /**
     * An empty set: no flag is supplied to turn the fragment context fix off.
     */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
}

/** Kept by the activity's retained ViewModel; builds the activity components. */
class RetainedC(private val app: AppComponent) : ActivityRetainedComponent, GeneratedComponent,
    ActivityRetainedComponentBuilder, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    /**
     * One lifecycle per retained component, handed to the runtime by getActivityRetainedLifecycle.
     */
    private val lifecycle = RetainedLifecycleImpl()
    /**
     * The holder is not kept. The builder returns itself.
     */
    override fun savedStateHandleHolder(holder: SavedStateHandleHolder) = this
    /**
     * The builder is the component, so build returns this same object.
     */
    override fun build() = this
    /**
     * A new ActivityC each time an activity component is built.
     */
    override fun activityComponentBuilder(): ActivityComponentBuilder = ActivityC(app)
    override fun getActivityRetainedLifecycle() = lifecycle
}

class ActivityC(private val app: AppComponent) : ActivityComponent, GeneratedComponent, ActivityComponentBuilder,
    MembersInjection by app, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    ViewComponentManager.ViewComponentBuilderEntryPoint, DefaultViewModelFactories.ActivityEntryPoint {
    /**
     * The activity is not stored, so nothing binds per activity.
     */
    override fun activity(activity: Activity) = this
    override fun build() = this
    /**
     * A new FragmentC each time a fragment component is built.
     */
    override fun fragmentComponentBuilder(): FragmentComponentBuilder = FragmentC(app)
    /**
     * A new ViewC each time a view component is built.
     */
    override fun viewComponentBuilder(): ViewComponentBuilder = ViewC(app)
    /**
     * Builds a new factory on every call, though all of them use app's maps.
     */
    override fun getHiltInternalFactoryFactory() = app.viewModelFactoryFactory()
}

/** Fragments and dialog fragments; a navigation/ *FragmentInjector is added here as its fragment builds. */
class FragmentC(private val app: AppComponent) : FragmentComponent, GeneratedComponent, FragmentComponentBuilder,
    MembersInjection by app, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
    DefaultViewModelFactories.FragmentEntryPoint, AllQuestionsFragmentInjector, AllQuestionsFtdFragmentInjector,
    ChooseHintDialogFragmentInjector, QuestionFragmentInjector, QuestionFtdFailFragmentInjector,
    QuestionFtdFinishFragmentInjector, QuestionFtdFragmentInjector, QuestionMcFragmentInjector {
    /**
     * Each typed inject override hands the fragment to the reflective injectMembers of app.
     */
    override fun inject(baseQuestionsFragment: AllQuestionsFragment) = injectMembers(baseQuestionsFragment)
    override fun inject(fragment: ChooseHintDialogFragment) = injectMembers(fragment)
    override fun inject(fragment: QuestionFragment) = injectMembers(fragment)
    /**
     * The fragment is not stored, and the builder returns itself.
     */
    override fun fragment(fragment: Fragment) = this
    override fun inject(baseQuestionsFtdFragment: AllQuestionsFtdFragment) = injectMembers(baseQuestionsFtdFragment)
    override fun inject(fragment: QuestionFtdFailFragment) = injectMembers(fragment)
    override fun inject(fragment: QuestionFtdFinishFragment) = injectMembers(fragment)
    override fun inject(fragment: QuestionFtdFragment) = injectMembers(fragment)
    override fun inject(baseQuestionMcFragment: QuestionMcFragment) = injectMembers(baseQuestionMcFragment)
    override fun build() = this
    /**
     * Views inside a fragment get the same ViewC type as views attached directly to an activity.
     */
    override fun viewWithFragmentComponentBuilder(): ViewWithFragmentComponentBuilder = ViewC(app)
    /**
     * Same factory source as ActivityC, so fragments and activities build ViewModels from one map.
     */
    override fun getHiltInternalFactoryFactory() = app.viewModelFactoryFactory()
}

/** What a customViews *Component injects from. */
interface ViewGraph {
    /**
     * Returns the singleton graph, where views read the shared objects.
     */
    fun graph(): AppComponent
}

/** Views; a customViews *Component is added to the supertypes as its view builds. */
class ViewC(private val app: AppComponent) : ViewComponent, ViewWithFragmentComponent, GeneratedComponent,
    ViewComponentBuilder, ViewWithFragmentComponentBuilder, ViewGraph, CustomHeaderViewComponent,
    BlocksKeyboardLayoutComponent, CardGridViewComponent, FtdLayoutComponent, HelpsFtdLayoutComponent,
    HelpsLayoutComponent, QuestionImageLayoutComponent, QuestionViewComponent, SolvedBtnsLayoutComponent {
    /**
     * Every ViewC returns the AppComponent it was built with.
     */
    override fun graph() = app
    /**
     * The view is not stored.
     */
    override fun view(view: View) = this
    /**
     * Builder and component are the same object.
     */
    override fun build() = this
}

class ServiceC(private val app: AppComponent) : ServiceComponent, GeneratedComponent, ServiceComponentBuilder,
    MembersInjection by app {
    /**
     * The service is not stored, and the builder returns itself.
     */
    override fun service(service: Service) = this
    override fun build() = this
}

/** Builds a ViewModelComponent for each ViewModel that HiltViewModelFactory creates. */
class ViewModelC(private val app: AppComponent, private val handle: SavedStateHandle? = null) :
    ViewModelComponent, GeneratedComponent, ViewModelComponentBuilder,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    /**
     * Holds the handle between savedStateHandle and build.
     */
    private var nextHandle: SavedStateHandle? = null
    /**
     * apply stores the handle and returns this builder for the next call.
     */
    override fun savedStateHandle(handle: SavedStateHandle) = apply { nextHandle = handle }
    override fun viewModelLifecycle(lifecycle: ViewModelLifecycle) = this
    /**
     * The new ViewModelC carries the handle, while the builder keeps its own handle null.
     */
    override fun build() = ViewModelC(app, nextHandle)
    /**
     * handle!! requires a component that build produced after savedStateHandle. The builder made
     * in viewModelFactoryFactory has no handle.
     */
    override fun getHiltViewModelMap() = app.viewModelProviders(handle!!)
    /**
     * Empty: no ViewModel here is created through assisted injection.
     */
    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
}
