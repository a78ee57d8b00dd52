/*
 * Single no-argument callback fired when next is clicked in onboarding.
 */
package com.velberio.presentation.interfaces

interface OnboardingClickListener {

    fun onNextClick()
}
