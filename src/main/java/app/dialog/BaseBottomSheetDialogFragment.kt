/*
 * Base class for view-binding bottom sheets. It inflates the subclass's binding in onCreateView
 * and drops it in onDestroyView. Once the view exists it runs initArguments, initViews and
 * initObservers in that order. The dialog it creates sends the back key to the subclass's
 * onBackPressed, and when the sheet is shown its peek height is set to its full height so it opens
 * expanded. show sets the isShowing flag and onDismiss clears it, so calling show again while the
 * sheet is up adds no second fragment.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import app.extensions.orEmpty
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalbedex.findthedifference.R

@Suppress("PropertyName", "MemberVisibilityCanBePrivate")
abstract class BaseBottomSheetDialogFragment<VB : ViewBinding> : BottomSheetDialogFragment() {
    private var isShowing: Boolean = false

    private var binding: VB? = null

    // region~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // region                                 Life Cycle
    // region~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @SuppressLint("PrivateResource")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Handle back button
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes the back key, so the dialog's own cancel-on-back does
                // not run and closing is left entirely to onBackPressed.
                onBackPressed()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding exists only between this call and onDestroyView; getBinding throws outside
        // that window.
        binding = getBindingInflater().invoke(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setShowing(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initArguments takes a non-null Bundle, so missing arguments go through orEmpty first.
        initArguments(arguments.orEmpty())
        initViews()
        initObservers()
        // Expand bottom sheet.
        dialog?.setOnShowListener { expandBottomSheet(it) }
    }
    // endregion~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // endregion                                 Life Cycle
    // region~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    protected abstract fun onBackPressed()

    // endregion~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // region                                 Members
    // region~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        val bottomSheet =
            bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)

        bottomSheet?.let {
            val behavior = bottomSheetDialog.behavior
            // Setting the peek height to the sheet's laid-out height means the collapsed state
            // already shows the whole sheet. This runs from the show listener because the height
            // is only known after layout.
            behavior.peekHeight = bottomSheet.height

            // The layout request on the grandparent makes the container re-measure with the new
            // peek height.
            bottomSheet.parent.parent.requestLayout()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (!isShowing) {
            try {
                val ft = manager.beginTransaction()
                ft.add(this, tag)
                ft.commit()
                // isShowing is set only after commit returns. If the manager throws
                // IllegalStateException, for example once state is saved, the flag stays false and
                // a later show can try again.
                isShowing = true
            } catch (exception: IllegalStateException) {
                Log.d("BaseDialogFragment", "FragmentTransaction Exception $exception")
            }
        }
    }

    private fun setShowing(value: Boolean) {
        isShowing = value
    }

    protected fun getBinding(): VB {
        // Throws NullPointerException when called before onCreateView or after onDestroyView.
        return binding!!
    }

    abstract fun getBindingInflater(): (
        inflater: LayoutInflater,
        root: ViewGroup?,
        attachRoot: Boolean
    ) -> VB

    protected abstract fun initArguments(args: Bundle)

    protected abstract fun initViews()

    protected abstract fun initObservers()
// endregion~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
// endregion                                 Members
// endregion~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
}
