/*
 * Binding of the layout of a History row's action sheet, exposing the NavigationView whose menu
 * holds the actions; DataBindingUtil builds it through DataBinderMapperImpl.
 */
package sk.cyvilia.vgsk_online.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.google.android.material.navigation.NavigationView
import sk.cyvilia.vgsk_online.R

class FragmentScanHistoryItemActionsBinding(bindingComponent: DataBindingComponent?, root: View) :
    LayoutBinding(bindingComponent, root) {

    val navigationView: NavigationView = root.findViewById(R.id.navigationView)

    companion object {
        // attachToParent is passed on unchanged, so with false the caller adds the root itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentScanHistoryItemActionsBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_scan_history_item_actions, parent, attachToParent)
    }
}
