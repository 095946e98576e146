/*
 * Runs a barcode scanner screen in which codes come either from the camera view or from a
 * manual-entry dialog, and both paths end in handleCodeInput. That method stores each code as a
 * scan history row and then passes it to the host activity if the activity implements
 * OnCodeEnterListener. Starting keeps the screen on and asks for camera permission, resuming
 * attaches this fragment as result handler and opens the camera, pausing releases it, and stopping
 * clears the screen flag. Once the permission is granted, the activity is relaunched so the camera
 * can start with it in place.
 */
package sk.cyvilia.vgsk_online.scanner

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import sk.cyvilia.vgsk_online.BaseFragment
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.content.OnCodeEnterListener
import sk.cyvilia.vgsk_online.databinding.FragmentScanBinding
import sk.cyvilia.vgsk_online.db.AppSQLiteHelper
import sk.cyvilia.vgsk_online.log
import sk.cyvilia.vgsk_online.settings.AppPreferences
import sk.cyvilia.vgsk_online.util.Feedback
import sk.cyvilia.vgsk_online.util.PermissionUtils

class ScanFragment : BaseFragment(), ScannerView.ResultHandler, OnCodeEnterListener
{

    private lateinit var preferences: AppPreferences
    private lateinit var binding: FragmentScanBinding

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        preferences = AppPreferences.from(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View?
    {
        binding = FragmentScanBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        binding.torchButton.setOnClickListener { toggleFlash() }
        binding.manualInputButton.setOnClickListener { showDialogForManualInput() }
    }

    override fun onStart()
    {
        super.onStart()

        requireActivity().window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        requestCameraPermissionWithCheck()
    }

    override fun onResume()
    {
        super.onResume()
        // The handler is attached before the camera starts so the first decoded code already has
        // somewhere to go.
        binding.scannerView.resultHandler = this
        binding.scannerView.startCamera()

        // isFlashSupported reports false while no camera is open, for example before permission is
        // granted, so the torch button is hidden then.
        binding.torchButton.visibility = when (binding.scannerView.isFlashSupported)
        {
            true -> View.VISIBLE
            else -> View.GONE
        }

        // isFlashEnabled is nullable, and comparing it with true turns null into false, which
        // shows the flash-on icon.
        setFlashMenuItemStatus(binding.scannerView.isFlashEnabled == true)
    }

    override fun onPause()
    {
        super.onPause()
        binding.scannerView.stopCamera()
    }

    override fun onStop()
    {
        super.onStop()

        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /* Scanner result handler */
    override fun handleResult(code: String)
    {
        // Beep and vibration happen only for camera results; onCodeEnter skips them for typed
        // codes.
        this.beep()
        this.vibrate()
        this.handleCodeInput(code)
    }

    /* Manual code input handler */
    override fun onCodeEnter(code: String)
    {
        this.handleCodeInput(code)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
            grantResults: IntArray)
    {
        // Only the camera request code is handled here; any other code goes to the base
        // implementation.
        when (requestCode)
        {
            REQUEST_PERMISSION_CAMERA -> this.onRequestCameraPermissionResult(grantResults)
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun requestCameraPermissionWithCheck()
    {
        if (PermissionUtils.isPermissionGranted(requireActivity(), Manifest.permission.CAMERA))
        {
            return
        }

        // When the system asks for an explanation, the request waits in an indefinite snackbar
        // until the user taps OK.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA))
        {
            Snackbar.make(requireView(), R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_ok) { this.requestCameraPermission() }
                .show()
        }
        else
        {
            this.requestCameraPermission()
        }
    }

    private fun requestCameraPermission()
    {
        this.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CAMERA)
    }

    private fun onRequestCameraPermissionResult(grantResults: IntArray)
    {
        // On denial nothing happens, and the scanner stays without a camera until the next onStart
        // asks again.
        if (PermissionUtils.verifyPermissions(grantResults))
        {
            // Finishing and restarting the activity with its own intent rebuilds this fragment, so
            // onResume runs startCamera again with the permission granted.
            with(requireActivity()) {
                finish()
                this@ScanFragment.startActivity(intent)
            }
        }
    }

    private fun toggleFlash()
    {
        log(Log.DEBUG, TAG, "toggleFlash")

        try
        {
            // The view returns false when no camera is open, so the icon falls back to flash-on;
            // an exception leaves the icon unchanged.
            setFlashMenuItemStatus(binding.scannerView.toggleFlash())
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    private fun setFlashMenuItemStatus(enabled: Boolean)
    {
        // The icon shows what the next tap does: when the flash is on, the flash-off image is
        // shown.
        binding.torchButton.setImageResource(when (enabled)
        {
            true -> R.drawable.ic_flash_off_white_32dp
            else -> R.drawable.ic_flash_on_white_32dp
        })
    }

    private fun showDialogForManualInput()
    {
        log(Log.DEBUG, TAG, "showDialogForManualInput")
        CodeEnterDialogFragment().show(childFragmentManager, null)
    }

    private fun beep()
    {
        invokeFeedback(Feedback::beep, preferences.beepOnScan)
    }

    private fun vibrate()
    {
        invokeFeedback(Feedback::vibrate, preferences.vibrateOnScan)
    }

    // The feedback runs only when its preference is on and the fragment still has a context; a
    // detached fragment stays silent.
    private fun invokeFeedback(function: (Context) -> Unit, on: Boolean)
    {
        if (on)
        {
            context?.let(function)
        }
    }

    private fun handleCodeInput(code: String)
    {
        log(Log.DEBUG, TAG, "Handling new code result: '$code'.")
        // The history row is written before the activity is checked, so a code is saved even when
        // no listener receives it.
        this.createNewHistoryEntry(code)

        val listener = (activity as? OnCodeEnterListener) ?: return
        listener.onCodeEnter(code)
    }

    private fun createNewHistoryEntry(code: String)
    {
        val context = context ?: return
        // A new helper is created for each entry, and the row id it returns is only logged.
        with(AppSQLiteHelper(context)) {
            val newId = this.createScanHistoryItem(code)
            log(Log.DEBUG, TAG, "Saved new history record with id '$newId'.")
        }
    }

    companion object
    {
        private const val REQUEST_PERMISSION_CAMERA = 1
    }
}
