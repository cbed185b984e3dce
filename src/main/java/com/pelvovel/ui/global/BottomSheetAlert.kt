/*
 * Shows an alert in a bottom sheet that cannot be dragged, hidden or cancelled, so the user can
 * only leave it through its buttons. The caller sets error, baseAlertType and alertListener before
 * the view is built, because onActivityCreated reads them. onCreateView inflates the layout,
 * onViewCreated locks the sheet and expands it on show, and onActivityCreated fills in the text
 * and wires the buttons. For DeleteAccount, the sheet swaps in a fixed title and subtitle, hides
 * the close container and shows the delete container.
 */
package com.pelvovel.ui.global

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelvovel.R

class BottomSheetAlert: BaseBottomSheetFragment() {

    val TAG: String = "BottomSheetAlert"

    var alertListener: BaseFragment.AlertListener? = null
    private var parentFragment: BaseFragment? = null
    var error:String = ""
    var baseAlertType = BaseAlertType.Error

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (dialog)?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.view_bottom_sheet_alert, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the dialog is not a BottomSheetDialog.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val behaviour = bottomSheetDialog.behavior
        behaviour.disableShapeAnimations()
        // Together with isCancelable = false, this stops swipes, back presses and outside taps
        // from closing the sheet.
        behaviour.isHideable = false
        behaviour.isDraggable = false
        isCancelable = false
        if (dialog != null) {
            // Expanding on show displays the whole alert at once instead of a partial peek height.
            dialog?.setOnShowListener {
                (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val subTitle: TextView? = view!!.findViewById(R.id.subTitleField)
        // The error text is the default subtitle, and the DeleteAccount branch overwrites it.
        subTitle?.text = error
        if (baseAlertType == BaseAlertType.DeleteAccount) {
            val title: TextView? = view!!.findViewById(R.id.titleField)
            title?.text = "Are you sure you want to delete your account?"
            subTitle?.text = "All your account details will be removed from the system permanently."
            val closeContainer:LinearLayout? = view!!.findViewById(R.id.closeContainer)
            closeContainer?.visibility = View.GONE
            val deleteContainer:LinearLayout? = view!!.findViewById(R.id.deleteContainer)
            deleteContainer?.visibility = View.VISIBLE
        }
        val close:AppCompatButton? = view!!.findViewById(R.id.close)
        close?.setOnClickListener {
            this.dismiss()
        }
        val closeBtn:AppCompatButton? = view!!.findViewById(R.id.closeBtn)
        closeBtn?.setOnClickListener {
            this.dismiss()
        }
        val deleteBtn:AppCompatButton? = view!!.findViewById(R.id.deleteBtn)
        // The listener runs before dismiss. With no listener set, the button only dismisses.
        deleteBtn?.setOnClickListener {
            alertListener?.actionPositive()
            this.dismiss()
        }
    }


}
