/*
 * A non-cancelable dialog that shows a message and accepts a passcode of exactly passwordLength
 * characters, then passes it to the target fragment. newInstance stores the message and length in
 * arguments. onCreate restores them either from those arguments or from saved state, and
 * onSaveInstanceState writes them back under the same keys. onAttach resolves the listener from
 * targetFragment, so callers must set a target that implements OnConfirmDialogListener before
 * showing the dialog. onDetach drops the listener and hides the keyboard that the dialog forces
 * open.
 */
package th.`in`.myhealth.android.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import th.`in`.myhealth.android.R

class ConfirmDialogFragment : DialogFragment() {

    private var message: String? = ""
    /**
     * The exact passcode length. It sets the counter maximum, the input filter and the submit
     * check.
     */
    private var passwordLength: Int = 0
    private var inputPassword: EditText? = null
    private var listener: OnConfirmDialogListener? = null

    companion object {
        private const val ARG_MESSAGE = "arg_message"
        private const val ARG_PASSWORD_LENGTH = "arg_password_length"

        fun newInstance(message: String, passwordLength: Int): ConfirmDialogFragment {
            val args = Bundle()
            args.putString(ARG_MESSAGE, message)
            args.putInt(ARG_PASSWORD_LENGTH, passwordLength)
            val fragment = ConfirmDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Keeps a listener that is already set, and otherwise casts targetFragment. If that cast
     * fails, a RuntimeException naming the context is thrown.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            if (listener == null)
                listener = targetFragment as OnConfirmDialogListener
        } catch (e: ClassCastException) {
            throw RuntimeException("${context!!} must implement ${OnConfirmDialogListener::class.java.simpleName}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh dialog reads its newInstance arguments, while a recreated one reads what
        // onSaveInstanceState stored. Both paths fill message and passwordLength.
        when (savedInstanceState) {
            null -> arguments?.run { restoreArguments(this) }
            else -> restoreInstanceState(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putString(ARG_MESSAGE, message)
            putInt(ARG_PASSWORD_LENGTH, passwordLength)
        }
    }

    private fun restoreInstanceState(savedInstanceState: Bundle) {
        message = savedInstanceState.getString(ARG_MESSAGE)
        passwordLength = savedInstanceState.getInt(ARG_PASSWORD_LENGTH, 0)
    }

    private fun restoreArguments(args: Bundle) {
        message = args.getString(ARG_MESSAGE)
        passwordLength = args.getInt(ARG_PASSWORD_LENGTH, 0)
    }

    /**
     * Clearing the listener stops a detached target from being called. The keyboard is hidden
     * because onCreateDialog forced it visible.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        hideKeyboard()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = activity?.run { AlertDialog.Builder(this) }

        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null, false)
        val btnSubmit = dialogView.findViewById<Button>(R.id.btnSubmit)
        val tvMessage: TextView = dialogView.findViewById(R.id.tvMessage)

        tvMessage.text = message

        val layoutInputPassword: TextInputLayout =
            dialogView.findViewById(R.id.layoutInputPassword)
        layoutInputPassword.counterMaxLength = passwordLength
        inputPassword = dialogView.findViewById(R.id.inputPassword)
        // LengthFilter stops typing past passwordLength, so the submit check below can reject only
        // entries that are too short.
        inputPassword?.filters = arrayOf(InputFilter.LengthFilter(passwordLength))
        inputPassword?.isFocusable = true

        btnSubmit.setOnClickListener {
            inputPassword?.text.toString().run {
                // With passwordLength 6, "12345" gets the error text, and "123456" reaches the
                // listener and dismisses the dialog. With passwordLength 0 nothing can be typed,
                // and the empty text passes at once.
                if (this.length == passwordLength) {
                    listener?.onConfirmSuccessListener(this)
                    dismiss()
                } else {
                    inputPassword?.error = getString(R.string.error_input_passcode)
                }
            }
        }

        builder?.apply {
            setView(dialogView)
            setCancelable(false)
        }

        val alertDialog = builder?.create()
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as the dialog appears.
        alertDialog?.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        return alertDialog!!
    }

    private fun hideKeyboard() {
        val inputManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Acts only when the activity has a focused view, whose window token picks the window to
        // hide the keyboard from.
        activity?.currentFocus?.run {
            inputManager.hideSoftInputFromWindow(this.windowToken, 0)
        }
    }

    /**
     * Called only with text whose length equals passwordLength.
     */
    interface OnConfirmDialogListener {
        fun onConfirmSuccessListener(secretCode: String)
    }
}
