/*
 * Shows the FAQ list with a text search. onViewCreated wires the back button, an empty placeholder
 * adapter and the search watcher, then subscribes to CardsViewModel and requests the FAQ. Each
 * delivered list replaces both arrayFaq, the unfiltered source, and the adapter. Searches filter
 * arrayFaq case-insensitively after a 500 ms pause, and clearing the field restores the full list
 * at once.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.velberio.App
import com.velberio.R
import com.velberio.data.api.Faq
import com.velberio.domain.CardsViewModel
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.adapter.FaqAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_faq.*
import javax.inject.Inject

class FaqMenuFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: CardsViewModel

    /**
     * Shared between search debouncing and onDestroyView, where all its pending callbacks are
     * dropped.
     */
    var handler = Handler()
    var adapter: FaqAdapter? = null

    override fun getLayoutId() = R.layout.fragment_faq
    var arrayFaq = arrayListOf<Faq>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
        viewModel  =
            ViewModelProvider(
                this,
                viewModelFactory
            ).get(CardsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btn_back.setOnClickListener {
            (activity as MapsActivity).closeFaq()
        }
        context?.let {
            rv_faq.layoutManager = LinearLayoutManager(it)
            // This placeholder is not stored in adapter, so search results only reach the adapter
            // created once the FAQ list arrives.
            rv_faq.adapter = FaqAdapter(arrayListOf(), it)
        }
        et_search.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (et_search.text.toString().isNotEmpty()) {
                    // Debounce filtering while the user types
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed({
                        // Observable.just evaluates getArray immediately, so filtering runs on the
                        // main thread when the delayed task fires; only the emission moves between
                        // schedulers.
                        Observable.just(
                            getArray(et_search.text.toString().trim())
                        ) .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe{
                                adapter?.addItems(it?: arrayListOf())
                            }
                    }, 500)
                } else {
                    adapter?.addItems(arrayFaq)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        observeViewModel(viewModel)
        // Requested after observing, so the result is delivered to this view's observer.
        viewModel.getFaq()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A search still waiting would read the search field of the destroyed view.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Matches when the answer or the question contains the search, ignoring case; searching "card"
     * keeps a question "Add a Card?". Every Faq must have a non-null answer and question, or the
     * !! throws.
     */
    fun getArray(search: String) = if (search.isEmpty()) arrayFaq else {
        arrayFaq.filter {
            (it.answer!!.toLowerCase().contains(search.toLowerCase())) || it.question!!.toLowerCase().contains(search.toLowerCase())
        } as ArrayList<Faq>
    }

    private fun observeViewModel(viewModel: CardsViewModel) {
        viewModel.apartmentsFaqLiveData.observe(
            viewLifecycleOwner, androidx.lifecycle.Observer { faqList ->
                if (faqList == null) return@Observer
                rv_faq.layoutManager = LinearLayoutManager(requireContext())
                // A separate copy keeps the filter source apart from the list handed to the
                // adapter.
                arrayFaq = ArrayList(faqList)
                adapter = FaqAdapter(faqList, requireContext())
                rv_faq.adapter = adapter
            }
        )
    }


}
