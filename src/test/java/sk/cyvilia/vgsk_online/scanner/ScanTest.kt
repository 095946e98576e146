/*
 * Drives ScanFragment's camera scanner in Robolectric. A shadow camera is set up, the preview
 * surface callbacks are called by hand, and NV21 frames are handed to the scanner's one-shot
 * preview callback; each frame is blank or carries a QR code drawn with ZXing. The tests check
 * that a decoded or typed code is stored and opens the device page. They also check that the torch
 * toggles and keeps its state through recreation, that pause releases the camera and its frame
 * worker, and that the camera permission is asked with a rationale.
 */
package sk.cyvilia.vgsk_online.scanner

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.os.Parcel
import android.os.Vibrator
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import sk.cyvilia.vgsk_online.ApiStandIn
import sk.cyvilia.vgsk_online.answerLatestDialog
import sk.cyvilia.vgsk_online.MainActivity
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.content.WebViewFragment
import sk.cyvilia.vgsk_online.idleMainLooper
import sk.cyvilia.vgsk_online.launchMainActivity
import sk.cyvilia.vgsk_online.screen
import sk.cyvilia.vgsk_online.storedCodes
import sk.cyvilia.vgsk_online.waitUntil

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ScanTest {
    @get:Rule
    val api = ApiStandIn()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Call this before launching: the scanner opens camera 0 and must find its preview sizes, the
     * optional torch support and the granted permission.
     */
    private fun camera(torch: Boolean = false) {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // Parameters of camera 0 as every later Camera.open(0) gets them
        val camera = Camera.open(0)
        // Two landscape sizes are offered, so the test can see which one the scanner chooses.
        camera.parameters.apply {
            set("preview-size-values", "640x480,720x480")
            if (torch) {
                set("flash-mode-values", "off,torch")
                // Torch is advertised, but the camera starts with the flash off.
                flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
        }
        camera.release()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * Selecting the tab and idling runs the fragment change before the screen is read.
     */
    private fun MainActivity.openScanTab(): ScanFragment {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = R.id.action_scan
        idleMainLooper()
        return screen as ScanFragment
    }

    private val ScanFragment.scannerView get() = view!!.findViewById<ScannerView>(R.id.scannerView)!!

    /** The host's part: the preview surface appears, and each frame goes to the one-shot callback */
    private fun ScannerView.surfaceReady(): Camera {
        // The scanner's first child is the preview SurfaceView; its fake holder keeps the
        // callbacks the scanner registered.
        val preview = getChildAt(0) as SurfaceView
        val holder = shadowOf(preview).fakeSurfaceHolder
        val withSurface = object : SurfaceHolder by holder {
            // The fake holder has no surface of its own, so a surface backed by a SurfaceTexture
            // is handed out instead.
            override fun getSurface() = Surface(SurfaceTexture(0))
        }
        holder.callbacks.forEach {
            it.surfaceCreated(withSurface)
            it.surfaceChanged(withSurface, PixelFormat.RGBA_8888, preview.width, preview.height)
        }
        // Reads the private field camera of ScannerView by reflection.
        return ReflectionHelpers.getField(this, "camera")
    }

    /**
     * True while a one-shot preview callback is pending on the shadow camera, meaning the scanner
     * wants another frame.
     */
    private fun Camera.waitsForFrame() = ReflectionHelpers.getField<Camera.PreviewCallback?>(shadowOf(this), "previewCallback") != null

    private fun Camera.deliver(frame: ByteArray) {
        val callback = ReflectionHelpers.getField<Camera.PreviewCallback>(shadowOf(this), "previewCallback")
        // The callback is cleared before it runs, as a camera does with a one-shot callback, so a
        // later waitsForFrame is true only if the scanner asks again.
        setOneShotPreviewCallback(null)
        callback.onPreviewFrame(frame, this)
    }

    /** An NV21 frame of the preview size, white, with the QR code of the text in the middle when given */
    private fun Camera.frame(text: String?): ByteArray {
        val size = parameters.previewSize
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes.
        // Luma -1 (0xFF) is white and chroma -128 (0x80) is neutral. For 720x480 that gives 345600
        // white luma bytes and 518400 bytes in all.
        val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            // Centres the 300-pixel code: in 720x480 that is left 210 and top 90.
            val left = (size.width - 300) / 2
            val top = (size.height - 300) / 2
            for (y in 0 until 300) for (x in 0 until 300) {
                // Dark modules set luma to 0, which is black; only the luma plane is touched.
                if (matrix[x, y]) frame[(top + y) * size.width + left + x] = 0
            }
        }
        return frame
    }

    @Test
    fun frameWithCodeStoresItAndOpensTheDevicePage() {
        camera()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_access_code", "vgsk-1234")
            .putBoolean("pref_vibrate_on_scan", true)
            .commit()
        val activity = launchMainActivity()
        val scan = activity.openScanTab()
        // Without flash-mode-values the torch button is hidden.
        assertEquals(View.GONE, scan.view!!.findViewById<View>(R.id.torchButton).visibility)
        val camera = scan.scannerView.surfaceReady()
        // The portrait screen's shape (320x470) among the camera's landscape sizes
        assertEquals(720 to 480, camera.parameters.previewSize.let { it.width to it.height })

        // A blank frame decodes nothing, so the scanner asks for another frame and stores no code.
        camera.deliver(camera.frame(null))
        waitUntil { camera.waitsForFrame() }
        assertEquals(emptyList<String>(), storedCodes())

        // The decoded code is stored, and the device page opens with the saved access code as pwd.
        camera.deliver(camera.frame("VG-1002"))
        waitUntil { activity.screen is WebViewFragment }
        assertEquals(listOf("VG-1002"), storedCodes())
        assertEquals("https://service.example?sn=VG-1002&pwd=vgsk-1234", activity.screen.arguments!!.getString("url"))
        // pref_vibrate_on_scan is on, so the scan vibrates.
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun torchTogglesAndSurvivesRecreation() {
        camera(torch = true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val torch = controller.get().openScanTab().view!!.findViewById<ImageButton>(R.id.torchButton)
        assertEquals(View.VISIBLE, torch.visibility)
        // createdFromResId tells which drawable the button shows: the flash-on icon while the
        // torch is off.
        assertEquals(R.drawable.ic_flash_on_white_32dp, shadowOf(torch.drawable).createdFromResId)

        torch.performClick()
        assertEquals(R.drawable.ic_flash_off_white_32dp, shadowOf(torch.drawable).createdFromResId)
        // A new Camera.open(0) reads the shared parameters, which shows that the torch mode
        // reached the camera.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).parameters.flashMode)

        val saved = Bundle()
        controller.pause().saveInstanceState(saved).stop().destroy()
        // Passing the bundle through a Parcel keeps only the state that survives being written
        // out.
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        val restored = parcel.readBundle(javaClass.classLoader)
        // The recreated activity restores the Scan tab's fragment from the bundle.
        val scan = Robolectric.buildActivity(MainActivity::class.java).setup(restored).get().screen as ScanFragment
        assertEquals(true, scan.scannerView.isFlashEnabled)
        assertEquals(R.drawable.ic_flash_off_white_32dp, shadowOf(scan.view!!.findViewById<ImageButton>(R.id.torchButton).drawable).createdFromResId)
    }

    /**
     * Counts live threads whose stack is inside AsyncFrameProcessor.
     */
    private fun frameWorkers() = Thread.getAllStackTraces().values.count { stack ->
        stack.any { it.className.startsWith("sk.cyvilia.vgsk_online.scanner.AsyncFrameProcessor") }
    }

    @Test
    fun pauseAndResumeReleaseTheCameraAndItsFrameWorker() {
        camera()
        val workers = frameWorkers()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first: Camera = ReflectionHelpers.getField(controller.get().openScanTab().scannerView, "camera")

        // Each pause is expected to release the camera and end the frame worker that the previous
        // resume started.
        repeat(3) { controller.pause().resume() }
        assertTrue(shadowOf(first).isReleased)
        // Worker threads end asynchronously, so the count is awaited: one more than before launch,
        // belonging to the last resume.
        waitUntil { frameWorkers() == workers + 1 }
    }

    private fun enterCode(activity: MainActivity, code: String) {
        activity.findViewById<Button>(R.id.manualInputButton)!!.performClick()
        answerLatestDialog(code)
    }

    @Test
    fun manualInputDoesWhatAScanDoesAndIgnoresBlankInput() {
        camera()
        val activity = launchMainActivity()
        activity.openScanTab()

        // Input of whitespace only stores nothing, and the Scan screen stays.
        enterCode(activity, "   ")
        assertEquals(emptyList<String>(), storedCodes())
        assertTrue(activity.screen is ScanFragment)

        activity.findViewById<Button>(R.id.manualInputButton)!!.performClick()
        idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Cancel closes the dialog without a code.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleMainLooper()
        assertFalse(dialog.isShowing)

        enterCode(activity, "VG-1001")
        assertEquals(listOf("VG-1001"), storedCodes())
        // No access code is saved here, so pwd carries the text null.
        assertEquals("https://service.example?sn=VG-1001&pwd=null", (activity.screen as WebViewFragment).arguments!!.getString("url"))
    }

    @Test
    fun cameraPermissionIsAskedWithRationaleAndGrantingRestartsTheActivity() {
        // A camera exists, but the permission is not granted.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // With a rationale due, no request is made until the snackbar's action is tapped.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        activity.openScanTab()

        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        // Tapping the snackbar action is what makes the request.
        activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Granting the permission finishes the activity and starts MainActivity anew.
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
