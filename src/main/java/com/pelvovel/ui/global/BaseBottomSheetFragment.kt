package com.pelvovel.ui.global

import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import toothpick.Scope
import toothpick.Toothpick
import toothpick.ktp.KTP

/**
 * A bottom sheet with its own scope under "app_scope", injected like BaseFragment.
 */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    protected lateinit var scope: Scope
        private set

    protected open fun installModules(scope: Scope) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        scope = Toothpick.openScopes("app_scope", objectScopeName(this))
        installModules(scope)
        Toothpick.inject(this, scope)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        KTP.closeScope(scope.name)
    }

    /** Opens [fragment] in the activity; the sheet is done then and is dismissed. */
    protected fun replace(hostId: Int = android.R.id.content, fragment: BaseFragment) {
        (activity as? BaseActivity)?.replace(hostId, fragment)
        dismiss()
    }
}
