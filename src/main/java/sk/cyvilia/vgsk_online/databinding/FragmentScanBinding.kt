/*
 * Binding of the Scan screen's layout, exposing the scanner view and its two buttons; inflate goes
 * through DataBindingUtil, so DataBinderMapperImpl builds it.
 */
package sk.cyvilia.vgsk_online.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.scanner.ScannerView

class FragmentScanBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutBinding(bindingComponent, root) {

    /**
     * All three views are looked up once at construction, so the layout must hold each id or
     * building the binding fails.
     */
    val scannerView: ScannerView = root.findViewById(R.id.scannerView)
    val torchButton: ImageButton = root.findViewById(R.id.torchButton)
    val manualInputButton: Button = root.findViewById(R.id.manualInputButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentScanBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_scan, parent, attachToParent)
    }
}
