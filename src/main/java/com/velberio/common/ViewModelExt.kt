/*
 * These reified helpers get a ViewModel of type T through the given factory, scoped to an activity
 * or a fragment, and repeated calls on the same owner return the same instance.
 */
package com.velberio.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

inline fun <reified T : ViewModel> FragmentActivity.injectViewModel(factory: ViewModelProvider.Factory) : T {
    val provider = ViewModelProvider(this, factory)
    return provider.get(T::class.java)
}

inline fun <reified T : ViewModel> Fragment.injectViewModel(factory: ViewModelProvider.Factory) : T {
    val provider = ViewModelProvider(this, factory)
    return provider.get(T::class.java)
}
