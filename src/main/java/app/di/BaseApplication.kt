package app.di

import android.app.Application
import com.zalbedex.di.AppComponent
import com.zalbedex.di.MembersInjection
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Holds the application component (what Hilt generates as Hilt_MyApplication) and injects the
 * application's `@Inject` fields before its onCreate runs.
 */
open class BaseApplication : Application(), GeneratedComponentManagerHolder {
    private val componentManager = ApplicationComponentManager { AppComponent(this) }

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        (generatedComponent() as MembersInjection).injectMembers(this)
        super.onCreate()
    }
}
