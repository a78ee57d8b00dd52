/*
 * Shows one web document by URL under a title, both taken from intent extras. Link navigation is
 * sent back to the same document. The cache is cleared on destroy.
 */
package com.velberio.presentation.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velberio.R
import com.velberio.common.gone
import kotlinx.android.synthetic.main.activity_document_webview.*

class DocumentWebViewActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra keys that callers must use for the title and URL.
         */
        const val DOCUMENT_TITLE = "DOCUMENT_TITLE"
        const val DOCUMENT_URL = "DOCUMENT_URL"
    }

    override fun getLayoutId() = R.layout.activity_document_webview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.extras?.getString(DOCUMENT_TITLE)
        val documentUrl = intent.extras?.getString(DOCUMENT_URL)

        if (title != null) {
            title_tv.text = title
        }

        // Without a URL nothing loads and the progress indicator is never hidden.
        if (documentUrl != null) {
            webview.settings.javaScriptEnabled = true
            webview.loadUrl(documentUrl)

            webview.webViewClient = object: WebViewClient() {
                // Any navigation inside the page reloads the original document
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(documentUrl)
                    // Returning true marks the navigation as handled, so the clicked URL itself
                    // never opens.
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progress.gone()
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            changeStatusBarColor(R.color.colorBlack)
            changeStatusBarTextColor(false)
        }

        btn_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true clears cached disk files as well as memory.
        webview.clearCache(true)
    }
}
