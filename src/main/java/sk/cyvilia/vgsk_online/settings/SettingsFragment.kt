/*
 * Shows the settings screen built from the preferences XML and adds a user-driven error report
 * action. Clicking the report entry opens a dialog with a text field. Confirming it sends the text
 * to the crash reporter, shows a centred thank-you toast and, four seconds later, restarts the app
 * through AppUtils. The dialog is kept in a field so onDestroy can close it if it is still open.
 */
package sk.cyvilia.vgsk_online.settings

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.crashlytics
import sk.cyvilia.vgsk_online.log
import sk.cyvilia.vgsk_online.util.AppUtils

class SettingsFragment : PreferenceFragmentCompat() {

    companion object {
        private const val TAG = "SettingsFragment"

        /**
         * Key of the screen's report entry. AppPreferences does not map it, so clicks on it are
         * handled only here.
         */
        private const val KEY_PREF_REPORT_ERROR = "pref_report_error"
    }

    private var errorMessageDialog: Dialog? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        log(Log.DEBUG, TAG, "onCreatePreferences")

        addPreferencesFromResource(R.xml.preferences)

        findPreference<Preference>(AppPreferences.KEY_PREF_ACCESS_CODE)?.apply {
            // Returning true accepts every new access code, so the preference library stores it
            // and AppPreferences reports onAccessCodeChanged.
            setOnPreferenceChangeListener { _, _ ->
                true
            }
        }

        findPreference<Preference>(KEY_PREF_REPORT_ERROR)?.apply {
            setOnPreferenceClickListener {
                reportErrorAction()
                // Returning true marks the click as handled.
                true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        log(Log.DEBUG, TAG, "onDestroy")

        // Closes a dialog still on screen so its window does not outlive the fragment.
        errorMessageDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun reportErrorAction() {
        log(Log.DEBUG, TAG, "reportError")
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_edittext_2lines, null)
        // The inflated layout must contain an EditText with this id; otherwise the lookup gives
        // null and assigning it to a non-null EditText throws.
        val editText: EditText = dialogView.findViewById(android.R.id.edit)
        errorMessageDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.help_report_error_title)
            .setMessage(R.string.help_report_error_message)
            .setView(dialogView)
            .setPositiveButton(R.string.button_ok) { _, _ ->
                reportErrorWithMessage(editText.text.toString())
            }
            .setNegativeButton(R.string.button_cancel, null)
            .show()
    }

    private fun reportErrorWithMessage(message: String) {
        log(Log.INFO, TAG, "reportErrorWithMessage: message='$message'")

        crashlytics.let {
            // The message is set before the exception is recorded so that the report carries it.
            it.setCustomKey("message", message)
            it.recordException(Exception("Error reported"))
        }
        onErrorReported()
    }

    private fun onErrorReported() {
        log(Log.DEBUG, TAG, "onErrorReported")

        Toast.makeText(requireContext(), R.string.help_report_error_thanks, Toast.LENGTH_SHORT)
            .apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }

        // The 4000 ms delay gives the short toast time to be read. If the fragment is detached by
        // then, context is null and the restart is skipped.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                context?.let { AppUtils.restartApp(it) }
            }, 4000L
        )
    }
}
