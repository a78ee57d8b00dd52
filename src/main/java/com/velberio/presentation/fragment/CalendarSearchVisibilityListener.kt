/*
 * Implements every transition callback with an empty body, so a transition with this listener
 * attached does nothing extra on start, end, pause, resume or cancel.
 */
package com.velberio.presentation.fragment

import androidx.transition.Transition

internal class CalendarSearchVisibilityListener : Transition.TransitionListener {
    override fun onTransitionEnd(transition: Transition) {

    }

    override fun onTransitionResume(transition: Transition) {

    }

    override fun onTransitionPause(transition: Transition) {

    }

    override fun onTransitionCancel(transition: Transition) {

    }

    override fun onTransitionStart(transition: Transition) {

    }
}
