/*
 * Reports large vertical layout changes of a view to a delegate on the main thread. Each layout
 * pass computes the old and new heights and the size of the bottom-edge move. Example: a bottom
 * moving from 1800 to 1100 gives a shift of 700, which is at least 200, so the delegate is called.
 * A shift of 150 is ignored.
 */
package com.pelvovel.ui.global

import android.os.Handler
import android.os.Looper
import android.view.View

class LayoutChangeListener : View.OnLayoutChangeListener {
    interface Delegate {
        fun layoutDidChange(
            oldHeight: Int,
            newHeight: Int,
            bottomShift: Int
        )
    }

    /**
     * With no delegate set, changes are detected but not reported.
     */
    var delegate: Delegate? = null
    private val uiHandler = Handler(Looper.getMainLooper())
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val newHeight = bottom - top
        val oldHeight = oldBottom - oldTop
        // Turning a negative shift positive lets both shrinking and growing pass the 200 check.
        var bottomShift = bottom - oldBottom
        if (bottomShift < 0) {
            bottomShift = oldBottom - bottom
        }
        if (newHeight != oldHeight && bottomShift >= 200) { //large height change, e.g. keyboard shown or hidden
            // Posting runs the callback after the current layout pass, and the delegate is read at
            // that time.
            uiHandler.post {
                delegate?.layoutDidChange(
                    oldHeight,
                    newHeight,
                    bottomShift
                )
            }
        }
    }
}
