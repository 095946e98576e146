/*
 * Base presenter that holds the view it drives and a tag named after its concrete subclass.
 */
package sk.cyvilia.vgsk_online

abstract class BasePresenter<V>(
    protected val view: V
) {
    protected val TAG: String = this::class.java.simpleName
}
