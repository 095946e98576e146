/*
 * Returns the data binding already attached to a recycled view, such as an adapter's convertView.
 * When there is no view, or the view has no binding, it inflates layoutId into a new binding.
 */
package sk.cyvilia.vgsk_online.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

fun <T : ViewDataBinding> getViewBinding(
    convertView: View?,
    inflater: LayoutInflater,
    layoutId: Int,
    parent: ViewGroup?,
    attachToParent: Boolean
): T {
    var binding = if (convertView != null) DataBindingUtil.getBinding<T>(convertView) else null
    if (binding == null) {
        binding = DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent)
    }
    return binding
}
