package com.velberio.presentation.fragment

import androidx.lifecycle.Observer

// Observer that ignores every value it receives.
internal object NoOpStringObserver : Observer<String> {
    /**
     * Null and non-null values alike are dropped with no side effect.
     */
    override fun onChanged(t: String?) {
    }
}
