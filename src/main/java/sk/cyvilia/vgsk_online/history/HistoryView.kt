/*
 * Lets the presenter read and set the shown items and refresh state.
 */
package sk.cyvilia.vgsk_online.history

interface HistoryView {

    var items: List<ScanHistoryItem>

    var isRefreshing: Boolean

}
