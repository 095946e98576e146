/*
 * Callback interface through which an implementer receives a code string.
 */
package sk.cyvilia.vgsk_online.content

interface OnCodeEnterListener {
    fun onCodeEnter(code: String)
}
