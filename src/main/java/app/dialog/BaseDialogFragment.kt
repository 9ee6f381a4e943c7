/*
 * Base class for view-binding dialogs that wire themselves into Hilt by hand. The fragment's
 * component is created lazily, members are injected once on attach, inflated views get Hilt's
 * context wrapper, and ViewModels come from Hilt's fragment factory. Subclasses shape the dialog
 * through overridable hooks for theme, cancelability, window size and background, which onCreate
 * and onCreateDialog read while building it. After the view is created, initArguments, initViews
 * and initObservers run in that order. The back key goes to onBackPressed, and show and both
 * dismiss methods log fragment-manager errors instead of throwing them.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.utils.Logger
import com.zalbedex.di.MembersInjection
import com.zalbedex.findthedifference.R
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

@Suppress("PropertyName", "MemberVisibilityCanBePrivate")
abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment(), GeneratedComponentManager<Any> {
    private var _binding: VB? = null
    private var isShowing: Boolean = false
    /**
     * Guards injectMembers so that a second onAttach on the same instance does not inject again.
     */
    private var injected = false
    private val fragmentComponentManager by lazy { FragmentComponentManager(this) }
    protected open fun shouldCancel(): Boolean = true

    // Joins the hand-written Hilt components (see com.zalbedex.di.Components) as Hilt's own
    // generated base would: injected once on attach, ViewModels from the Hilt factory.
    override fun generatedComponent(): Any = fragmentComponentManager.generatedComponent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection happens right after super.onAttach, so injected fields are ready before
        // onCreate and any view or ViewModel setup.
        injectIfNeeded()
    }

    /** A navigation/ *Base copy overrides this with its own injector, so nothing is injected twice. */
    protected open fun injectIfNeeded() {
        if (!injected) {
            injected = true
            (generatedComponent() as MembersInjection).injectMembers(this)
        }
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Wrapping the inflater's context lets Hilt-injected views inflated by this fragment reach
        // the fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    // region~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // region                                 Life Cycle
    // region~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @SuppressLint("PrivateResource")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before the dialog gets its content view, which
        // DialogFragment sets after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Handle back button
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed()
                // Consuming the back key stops the dialog's built-in cancel, so onBackPressed
                // decides instead; with shouldCancel() false, back therefore does nothing by
                // default.
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // Make the background transparent
        if (dialog.window != null) {
            if (isTransparentBackground()) {
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            }
            // The pair is (width, height) in layout-param values. The default MATCH_PARENT by
            // WRAP_CONTENT makes the dialog span the window width and be as tall as its content,
            // over a transparent background.
            val size = getWindowSize()
            dialog.window!!.setLayout(size.first, size.second)
        }
        return dialog
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = getBindingInflater().invoke(inflater, container, false)
        return requireNotNull(_binding).root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setShowing(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle only affects a dialog that has not been created yet, so it runs here, before
        // onCreateDialog.
        setStyle(STYLE_NORMAL, getThemeId())
        this.dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val shouldCancel = shouldCancel()
        // shouldCancel is read once. Setting isCancelable to false makes the dialog ignore both
        // back and outside touches, and onBackPressed also checks this flag.
        isCancelable = shouldCancel
        this.dialog?.setCancelable(shouldCancel)
        this.dialog?.setCanceledOnTouchOutside(shouldCancel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.logDebug(this.javaClass.simpleName + "-> onViewCreated")
        // Unlike the bottom-sheet base, arguments are passed as they are and may be null.
        initArguments(arguments)
        initViews()
        initObservers()
    }

    override fun dismiss() {
        try {
            // Any exception from the framework dismiss, such as an IllegalStateException after
            // state is saved, is sent to Crashlytics through Logger and swallowed.
            super.dismiss()
        } catch (e: Exception) {
            Logger.logError(e, "BaseDialogFragment-> dismiss-> ERROR: ${e.message}")
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            Logger.logError(e, "BaseDialogFragment-> dismissAllowingStateLoss-> ERROR: ${e.message}")
        }
    }
    // endregion~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // endregion                                 Life Cycle
    // region~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    // region~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // region                                 Members
    // region~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    override fun show(manager: FragmentManager, tag: String?) {
        if (!isShowing) {
            try {
                val ft = manager.beginTransaction()
                ft.add(this, tag)
                // commitAllowingStateLoss lets the dialog be added even after the host has saved
                // its state, at the cost of the addition not surviving a restore.
                ft.commitAllowingStateLoss()
                isShowing = true
            } catch (exception: IllegalStateException) {
                Logger.logError(
                    exception, "BaseDialogFragment -> show dialog-> error: ${exception.message}"
                )
                Log.d("BaseDialogFragment", "FragmentTransaction Exception $exception")
            }
        }
    }

    private fun setShowing(value: Boolean) {
        isShowing = value
    }

    /**
     * Valid only between onCreateView and onDestroyView; anywhere else the !! throws
     * NullPointerException.
     */
    protected val binding: VB get() = _binding!!

    abstract fun getBindingInflater(): (
        inflater: LayoutInflater,
        root: ViewGroup?,
        attachRoot: Boolean
    ) -> VB

    /**
     * Initialize fields with the dialog's arguments.
     */
    protected open fun initArguments(args: Bundle?) {}

    protected open fun getThemeId(): Int = R.style.BaseDialogTheme

    protected open fun getWindowSize(): Pair<Int, Int> =
        Pair(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    protected open fun isTransparentBackground(): Boolean = true

    protected open fun initViews() {}

    protected open fun initObservers() {}

    protected open fun onBackPressed() {
        // The default closes the dialog only when it is cancelable, so a subclass that returns
        // false from shouldCancel must dismiss it itself.
        if (isCancelable) dismiss()
    }
    // endregion~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // endregion                                 Members
    // endregion~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
}
