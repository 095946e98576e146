/*
 * Asks the user to type a code by hand in an AlertDialog. A non-blank entry goes to the parent
 * fragment when that fragment implements OnCodeEnterListener; a blank entry or Cancel passes
 * nothing on.
 */
package sk.cyvilia.vgsk_online.scanner

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.content.OnCodeEnterListener

/**
 * Dialog for manual input of code
 */
internal class CodeEnterDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_code_input, null)
        val textInput = view.findViewById<EditText>(android.R.id.edit)

        val dialog = AlertDialog
            .Builder(requireContext())
            .setTitle(R.string.manual_code_input_title)
            .setMessage(R.string.manual_code_input_message)
            .setView(view)
            .setPositiveButton(R.string.button_ok) { _, _ ->
                val input = textInput.text.toString()
                // On a blank entry nothing is passed on, but the dialog still closes, because
                // AlertDialog buttons dismiss it by default.
                if (input.isNotBlank()) {
                    // The state-loss variant avoids an exception when the host has already saved
                    // its state.
                    dismissAllowingStateLoss()
                    onCodeInput(input)
                }
            }
            .setNegativeButton(R.string.button_cancel, null)
            .show()

        //Focus and open keyboard
        textInput.requestFocus()
        // Makes the keyboard open when the window appears, together with the focus request above.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        return dialog
    }

    /**
     * If the dialog was not shown from a fragment's child manager, parentFragment is null and the
     * code is dropped.
     */
    private fun onCodeInput(code: String) {
        (parentFragment as? OnCodeEnterListener)?.onCodeEnter(code)
    }
}
