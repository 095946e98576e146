/*
 * Binding of the History screen's layout: it exposes the list and is built by DataBinderMapperImpl
 * when inflate goes through DataBindingUtil.
 */
package sk.cyvilia.vgsk_online.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import sk.cyvilia.vgsk_online.R

class FragmentHistoryBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutBinding(bindingComponent, root) {

    /**
     * Looked up once when the binding is built; a layout without this id makes construction throw,
     * because the property is non-null.
     */
    val list: RecyclerView = root.findViewById(R.id.list)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentHistoryBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_history, parent, attachToParent)
    }
}
