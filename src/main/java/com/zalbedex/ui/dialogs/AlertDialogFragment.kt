package com.zalbedex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import app.dialog.BaseDialogFragment
import app.ui.binding.DialogFragmentAlertBinding
import com.zalbedex.enums.EAlertDialogType

/**
 * The alert a screen opens with BaseFragment.showAlertDialog; the button pressed goes back to
 * that screen's onAlertDialogPositiveClicked / onNegativeDialogResult with the dialog's type.
 */
class AlertDialogFragment : BaseDialogFragment<DialogFragmentAlertBinding>() {

    override fun getBindingInflater(): (LayoutInflater, ViewGroup?, Boolean) -> DialogFragmentAlertBinding =
        DialogFragmentAlertBinding::inflate

    override fun shouldCancel(): Boolean = requireArguments().getBoolean(ARG_CANCELABLE)

    override fun initViews() {
        val args = requireArguments()
        binding.tvTitle.text = args.getString(ARG_TITLE)
        binding.tvTitle.isVisible = !args.getString(ARG_TITLE).isNullOrEmpty()
        binding.tvMessage.text = args.getString(ARG_MESSAGE)
        binding.ivIcon.isVisible = args.getInt(ARG_ICON) != 0
        if (args.getInt(ARG_ICON) != 0) binding.ivIcon.setImageResource(args.getInt(ARG_ICON))
        binding.btnPositive.text = args.getString(ARG_POSITIVE)
        binding.btnPositive.setOnClickListener { answer(true) }
        binding.btnNegative.isVisible = args.getString(ARG_NEGATIVE) != null
        binding.btnNegative.text = args.getString(ARG_NEGATIVE)
        binding.btnNegative.setOnClickListener { answer(false) }
    }

    private fun answer(positive: Boolean) {
        setFragmentResult(RESULT_KEY, bundleOf(ARG_TYPE to requireArguments().getString(ARG_TYPE), RESULT_POSITIVE to positive))
        dismiss()
    }

    companion object {
        const val RESULT_KEY = "alertDialogResult"
        const val RESULT_POSITIVE = "positive"
        const val ARG_TYPE = "dialogType"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_POSITIVE = "positiveText"
        private const val ARG_NEGATIVE = "negativeText"
        private const val ARG_ICON = "iconRes"
        private const val ARG_CANCELABLE = "cancelable"

        fun newInstance(
            title: String, message: String, positiveText: String, negativeText: String?, iconRes: Int,
            dialogType: EAlertDialogType, cancelable: Boolean
        ) = AlertDialogFragment().apply {
            arguments = bundleOf(
                ARG_TITLE to title, ARG_MESSAGE to message, ARG_POSITIVE to positiveText, ARG_NEGATIVE to negativeText,
                ARG_ICON to iconRes, ARG_TYPE to dialogType.name, ARG_CANCELABLE to cancelable
            )
        }
    }
}
