package helpers

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Keeps the app's language: set once, applied to every context an activity is attached to. */
object LocaleHelper {
    private const val PREFS = "locale_helper"
    private const val KEY_LANGUAGE = "language"

    fun setLanguage(context: Context, languageCode: String): Context {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, languageCode).apply()
        return update(context, languageCode)
    }

    /** For attachBaseContext: the context with the stored language, or as it is. */
    fun onAttach(context: Context): Context =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
            ?.let { update(context, it) } ?: context

    @Suppress("DEPRECATION")
    private fun update(context: Context, languageCode: String): Context {
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }
}
