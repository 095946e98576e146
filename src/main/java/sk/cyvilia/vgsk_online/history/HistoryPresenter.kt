/*
 * Keeps the history view in step with the local database and fills in device details from the
 * remote client. A refresh first shows the stored items, then queries the client with their codes,
 * stores the returned details and reloads the list. The view's isRefreshing flag blocks
 * overlapping refreshes and is cleared on every path that ends a refresh.
 */
package sk.cyvilia.vgsk_online.history

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sk.cyvilia.vgsk_online.BasePresenter
import sk.cyvilia.vgsk_online.apiclient.VgskOnlineClient
import sk.cyvilia.vgsk_online.apiclient.model.QueryRequest
import sk.cyvilia.vgsk_online.apiclient.model.QueryResponse
import sk.cyvilia.vgsk_online.db.AppSQLiteHelper
import sk.cyvilia.vgsk_online.log

class HistoryPresenter(
    view: HistoryView,
    private val client: VgskOnlineClient,
    private val appDb: AppSQLiteHelper
) : BasePresenter<HistoryView>(view) {

    fun refresh() {
        log(Log.DEBUG, TAG, "refresh")

        if (view.isRefreshing) {
            // we are already loading, skip
            return
        }

        view.isRefreshing = true
        // The stored items are shown first, because loadDetails takes its codes from view.items.
        updateItems()
        loadDetails()
    }

    fun deleteItem(item: ScanHistoryItem) {
        appDb.deleteScanHistoryItem(item.code)
        updateItems()
    }

    private fun updateItems() {
        val items: List<ScanHistoryItem> = view.items
        val freshItems: List<ScanHistoryItem> = appDb.getAllScanHistoryItems()

        // Skips an unchanged list, but only when it is non-empty, so an empty result is always
        // assigned, for example after deleting the last item.
        if (freshItems.isNotEmpty() && (items == freshItems || items.toTypedArray().contentEquals(freshItems.toTypedArray()))) {
            // list is the same
            return
        }

        view.items = freshItems
    }

    private fun loadDetails() {
        // Duplicates are removed, so items with codes A, B, A send the query [A, B].
        val codes: List<String> = view.items.map { it.code }.distinct()

        log(Log.DEBUG, TAG, "loadDetails - codes=${codes}")

        if (!codes.any()) {
            // no codes to load
            view.isRefreshing = false
            return
        }

        // update recently found devices
        client.query(QueryRequest(codes)).enqueue(object : Callback<QueryResponse> {
            override fun onResponse(call: Call<QueryResponse>, response: Response<QueryResponse>) {
                log(Log.DEBUG, TAG, "VgskOnlineClient.query - onResponse: response=$response")
                // A null body, such as one from an error response, is ignored, but the flag is
                // still cleared.
                response.body()?.let(::onDeviceInfoData)
                view.isRefreshing = false
            }

            override fun onFailure(call: Call<QueryResponse>, error: Throwable) {
                log(Log.ERROR, TAG, "VgskOnlineClient.query - onFailure: error=$error")
                view.isRefreshing = false
            }
        })
    }

    private fun onDeviceInfoData(data: QueryResponse) {
        // Null map values, codes with no match, are dropped before storing.
        val foundMatchingDeviceInfos = data.results.values.filterNotNull()
        appDb.upsertDeviceDetails(foundMatchingDeviceInfos)
        updateItems()
    }

}
