/*
 * Shows one web page in a WebView built in code. The URL is passed to newInstance, stored in the
 * fragment arguments and loaded once the view exists. The fragment forwards resume and pause to
 * the WebView and destroys it in onDestroy. Links with the tel scheme, and maps.google.com links
 * that carry a q parameter, go to other apps; all other URLs load inside the view. Back presses
 * step back through the page history first and reach the activity only when no history is left.
 */
package sk.cyvilia.vgsk_online.content

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import sk.cyvilia.vgsk_online.BaseFragment
import sk.cyvilia.vgsk_online.log

class WebViewFragment : BaseFragment() {
    companion object {
        private const val ARG_URL = "url"

        fun newInstance(url: String): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.arguments = Bundle()
                .apply {
                    putString(ARG_URL, url)
                }
            return fragment
        }
    }

    private var webView: WebView? = null
    /**
     * Read on first access; it is null when there are no arguments or no url entry, and
     * onViewCreated then logs a warning instead of loading.
     */
    private val url: String? by lazy { arguments?.getString(ARG_URL) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        webView = createWebView()
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the callback is removed when this view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            InnerOnBackPressedCallback()
        )

        val url = url
        if (url != null) {
            loadUrl(url)
        } else {
            log(Log.WARN, TAG, "Url argument not provided.")
        }
    }

    override fun onResume() {
        webView?.onResume()
        super.onResume()
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(): WebView {
        log(Log.DEBUG, TAG, "createWebView")

        val webView = WebView(requireContext())
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        // Both overloads send the URL to the same check: the String form is called on older API
        // levels and the request form on newer ones. Returning true stops the WebView from loading
        // the URL itself.
        webView.webViewClient = object :  WebViewClient() {

            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return webViewShouldOverrideUrlLoading(Uri.parse(url))
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return webViewShouldOverrideUrlLoading(request.url)
            }
        }
        webView.settings.javaScriptEnabled = true

        return webView
    }

    // Phone numbers and map locations are opened in external apps instead of the web view
    private fun webViewShouldOverrideUrlLoading(uri: Uri): Boolean {
        // Example: tel:123 is sent out with ACTION_VIEW. A maps.google.com URL with ?q=x also goes
        // out, but the same host without q loads in the view. If context is null, no intent
        // starts, yet true is still returned, so the page does not change.
        return if (uri.scheme == "tel") {
            context?.startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } else if (uri.authority == "maps.google.com" && uri.queryParameterNames.contains("q")) {
            context?.startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } else false
    }

    private fun loadUrl(url: String) {
        log(Log.DEBUG, TAG, "loadUrl: url='$url'")
        webView?.loadUrl(url)
    }

    private inner class InnerOnBackPressedCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            log(Log.DEBUG, TAG, "handleOnBackPressed")
            if (!onBackPressed()) {
                // Disabled before forwarding, so the activity's onBackPressed does not dispatch
                // back into this callback. It stays disabled for the rest of this view's life, so
                // later presses go straight to the activity.
                isEnabled = false
                @Suppress("DEPRECATION")
                activity?.onBackPressed()
            }
        }
    }

    /**
     * True when the press was used to go back in the page history; false when there is no WebView
     * or nothing to go back to.
     */
    fun onBackPressed(): Boolean {
        val webView = this.webView ?: return false
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            false
        }
    }
}
