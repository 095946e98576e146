package androidx.databinding

/**
 * The interface that the data-binding compiler generates for binding adapters held in instances.
 * The app's binding adapters are static, so it declares nothing.
 */
interface DataBindingComponent
