/*
 * Routes the app's four binding layouts to their hand-written binding classes, so that inflating
 * any of them through DataBindingUtil yields the matching ViewDataBinding subclass. The lookups by
 * several roots, by tag and by BR id have nothing to find.
 */
package androidx.databinding

import android.view.View
import sk.cyvilia.vgsk_online.R
import sk.cyvilia.vgsk_online.databinding.FragmentHistoryBinding
import sk.cyvilia.vgsk_online.databinding.FragmentScanBinding
import sk.cyvilia.vgsk_online.databinding.FragmentScanHistoryItemActionsBinding
import sk.cyvilia.vgsk_online.databinding.ScanHistoryItemBinding

/**
 * The mapper that the data-binding compiler would generate: DataBindingUtil finds the binding of
 * each of the app's binding layouts through it.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * Each known layout id gets a new binding over the inflated root; any other id gives null.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.fragment_history -> FragmentHistoryBinding(bindingComponent, view)
            R.layout.fragment_scan -> FragmentScanBinding(bindingComponent, view)
            R.layout.fragment_scan_history_item_actions -> FragmentScanHistoryItemActionsBinding(bindingComponent, view)
            R.layout.scan_history_item -> ScanHistoryItemBinding(bindingComponent, view)
            else -> null
        }

    /**
     * No layout here is bound over several roots, so this always answers null.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
