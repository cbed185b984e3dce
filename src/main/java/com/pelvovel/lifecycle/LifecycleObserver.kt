/*
 * Lets an implementer attach its listener on each ON_RESUME and detach it on each ON_PAUSE of an
 * owner it observes.
 */
package com.pelvovel.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

interface LifecycleObserver : androidx.lifecycle.LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun connectListener()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener()
}
