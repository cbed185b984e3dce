/*
 * Keeps one dependency scope per activity across recreation: its name is saved in the state
 * bundle, an open scope of that name is reused, and the scope is closed only when the activity
 * ends for good.
 */
package com.pelvovel.ui.global

import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.pelvovel.lifecycle.LifecycleObserver
import com.pelvovel.ui.global.mvp.BaseView
import toothpick.Scope
import toothpick.Toothpick
import toothpick.ktp.KTP

/**
 * Like BaseFragment: each activity opens its own scope under "app_scope", installs its modules
 * there and is injected from it before its content is set.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView, LifecycleObserver {
    abstract val layoutRes: Int

    protected lateinit var scope: Scope
        private set

    protected open fun installModules(scope: Scope) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // A recreated activity finds its earlier name in the bundle; a new one gets a unique name
        // from objectScopeName.
        val scopeName = savedInstanceState?.getString(BUNDLE_SCOPE_NAME_KEY) ?: objectScopeName(this)
        // After a configuration change the scope is still open and already holds its modules, so
        // they are not installed a second time.
        if (Toothpick.isScopeOpen(scopeName)) {
            scope = Toothpick.openScope(scopeName)
        } else {
            scope = Toothpick.openScopes("app_scope", scopeName)
            installModules(scope)
        }
        // Injection comes before super.onCreate, which recreates saved fragments, so injected
        // members are ready for them.
        Toothpick.inject(this, scope)
        lifecycle.addObserver(this)

        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
    }

    override fun connectListener() {}
    override fun disconnectListener() {}
    override fun startLoading() {}
    override fun stopLoading() {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(BUNDLE_SCOPE_NAME_KEY, scope.name.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipping the close during a configuration change hands the same scope to the recreated
        // activity.
        if (!isChangingConfigurations) {
            KTP.closeScope(scope.name)
        }
    }

    /**
     * With isAddToBackStack, back returns to the screen shown before; the fragment's TAG names
     * both the fragment and the back stack entry.
     */
    fun replace(hostId: Int = android.R.id.content, fragment: BaseFragment, isAddToBackStack: Boolean = true) {
        val transaction = supportFragmentManager
                .beginTransaction()
                .replace(hostId, fragment, fragment.TAG)
                .setReorderingAllowed(true)
        if (isAddToBackStack)
            transaction.addToBackStack(fragment.TAG)
        transaction.commit()
    }

    fun setStatusBarColor(@ColorRes color: Int) {
        window.statusBarColor = ContextCompat.getColor(this, color)
    }

    companion object {
        private const val BUNDLE_SCOPE_NAME_KEY = "state_scope_name"
    }
}
