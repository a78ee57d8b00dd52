/*
 * Shows a card-authorization page in a WebView and leaves the screen once the page reaches its
 * success or fail address. The view-model observer is attached before authorizeCard runs. A
 * navigation to a success or fail URL is intercepted: the WebView is hidden, the progress view is
 * shown, and initRetrofit sends the URL to the API with a freshly built client. On any response or
 * failure, the screen goes back. View-model errors are shown as toasts.
 */
package com.velberio.presentation.fragment

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.velberio.common.UrlConstants
import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.ApiService
import com.velberio.data.api.BaseVelberioResponse
import com.velberio.data.api.interceptor.RequestInterceptor
import com.velberio.domain.CardsViewModel
import com.velberio.presentation.interfaces.PhoneListener
import com.readystatesoftware.chuck.ChuckInterceptor
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.inject.Inject
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddEditCardFragment : BaseFragment(), PhoneListener {

    private lateinit var viewModel: CardsViewModel

    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    companion object {
        const val CARD = "CARD"
    }

    override fun getLayoutId() = R.layout.fragment_payment_cards_add_edit;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before the next line reads viewModelFactory, because reading a
        // lateinit field earlier throws.
        App.component.inject(this)

        viewModel = ViewModelProvider(this, viewModelFactory).get(CardsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel(viewModel)

        viewModel.authorizeCard()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onComplete(isFull: Boolean) {

    }

    private fun observeViewModel(viewModel: CardsViewModel) {

        // Each emitted URL enables JavaScript, installs a new client bound to the progress view
        // and loads that URL into the same WebView.
        viewModel.authorizeCardLiveData.observe(viewLifecycleOwner, Observer {

                val settings = requireView().findViewById<WebView>(R.id.addCardWebview).settings
                settings.javaScriptEnabled = true

                requireView().findViewById<WebView>(R.id.addCardWebview).webViewClient = AddCardWebViewClient(requireView().findViewById<View>(R.id.progress));
                requireView().findViewById<WebView>(R.id.addCardWebview).loadUrl(it)
            })



        viewModel.errorLiveData.observe(viewLifecycleOwner,  Observer {
            it?.let { showErrorToast(it) }
        })

    }

    private fun setupViews() {
        requireView().findViewById<ImageView>(R.id.btn_back)
            .setOnClickListener { activity?.onBackPressed() }
    }

    fun isEmailValid(email: String?): Boolean {
        val expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        val matcher: Matcher = pattern.matcher(email)
        return matcher.matches()
    }

    private inner class AddCardWebViewClient (val progress: View): WebViewClient() {

        /**
         * Matching uses contains, so ".../api/AuthorizeCard/Success/123" counts as a success URL.
         */
        private val basePath = "api/AuthorizeCard"
        private val successUrl = "$basePath/Success/"
        private val failUrl = "$basePath/Fail/"


        /**
         * Returning true stops the WebView from loading the result page itself, and false lets
         * every other URL load normally. A null request becomes the string "null", which matches
         * neither marker.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            return when {
                url.contains(successUrl) ||
                        url.contains(failUrl) -> {

                    progress.visible()
                    view?.gone()

                    initRetrofit(url)

                    true
                }
                else -> false
            }

        }


        /**
         * Checks only the encoded path and goes back directly, without an API call.
         */
        fun handleUrl(uri: Uri): Boolean {
            val path = uri.encodedPath ?: ""

            return when {
                path.contains(successUrl) ||
                        path.contains(failUrl) -> {

                    activity?.onBackPressed()

                    true
                }
                else -> false
            }

        }

    }

    private fun initRetrofit(url: String) {

        val interceptor = RequestInterceptor(preferencesManager)

        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the app cache directory.
        val cacheSize = (10 * 1024 * 1024).toLong()
        val cache = Cache(requireContext().cacheDir, cacheSize)

        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(ChuckInterceptor(context))
            .readTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .cache(cache)
            .build()

        val base_url = UrlConstants.API
        val finalUrl = url.replace(UrlConstants.API, "")

        // A URL outside the API base is never sent, and the screen simply goes back.
        if (!url.startsWith(base_url)) {
            activity?.onBackPressed()
            return
        }

        val retrofit: Retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(base_url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()



        val apiService : ApiService = retrofit.create(ApiService::class.java)
        // The response body is not inspected, so success and failure both just leave the screen.
        apiService.pay(url)
            .enqueue(object : Callback<BaseVelberioResponse> {
                override fun onResponse(
                    call: Call<BaseVelberioResponse>,
                    response: Response<BaseVelberioResponse>
                ) {
                    activity?.onBackPressed()

                }

                override fun onFailure(call: Call<BaseVelberioResponse>, t: Throwable) {

                    activity?.onBackPressed()
                }

            })




    }


}
