/*
 * A non-cancelable dialog that renders a checkup's qrcode string as a QR image with a continue
 * button that dismisses it. newInstance stores the string in the fragment's arguments, and
 * onCreateDialog reads it back each time the dialog is built.
 */
package th.`in`.myhealth.android.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater

import th.`in`.myhealth.android.R
import th.`in`.myhealth.android.helpers.BarcodeHelper

class QRCodeDialogFragment : DialogFragment() {

    private var qrcode: String = ""


    companion object {
        private const val ARG_CHECKUP_QR_CODE = "arg_qr_code"

        @JvmStatic
        fun newInstance(qrcode: String): QRCodeDialogFragment {

            return QRCodeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CHECKUP_QR_CODE, qrcode)

                }
            }

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        arguments?.run {
            // Reading from arguments rather than saved state works because the fragment keeps its
            // arguments when it is recreated.
            qrcode = getString(ARG_CHECKUP_QR_CODE)!!

        }

        val builder = activity?.run { AlertDialog.Builder(this) }

        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_qr_code, null, false)
        val ivQRCode =
            dialogView.findViewById<android.widget.ImageView>(R.id.ivQRCode)

        val btnContinue =
            dialogView.findViewById<android.widget.Button>(R.id.btnContinue)

        // BarcodeHelper turns the string into the bitmap the ImageView shows.
        ivQRCode.setImageBitmap(BarcodeHelper.createQRCode(qrcode))

        btnContinue.setOnClickListener { dismiss() }

        builder?.apply {
            setView(dialogView)
            setCancelable(false)
        }

        return builder?.create()!!
    }
}
