/*
 * Serves as the base for screens that give each fragment its own Toothpick scope and inject Realm
 * and ApiService from it. The scope is a child of the parent BaseFragment's scope, or of
 * "app_scope" when there is no such parent. Its name is saved in the state bundle, so a recreated
 * fragment reopens the same scope, and the scope is closed in onDestroy only when the fragment or
 * the activity is really going away. The class also turns root-view layout changes into keyboard
 * shown or hidden callbacks, and wraps fragment transactions, keyboard hiding and a
 * single-instance alert dialog.
 */
package com.pelvovel.ui.global

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelvovel.R
import com.pelvovel.lifecycle.LifecycleObserver
import com.pelvovel.network.ApiService
import com.pelvovel.network.response.Base
import com.pelvovel.ui.global.mvp.BaseView
import com.pelvovel.ui.global.widgets.ActionButtonFragment
import com.pelvovel.ui.global.widgets.ToolbarFragment

import io.realm.Realm

import toothpick.Scope
import toothpick.Toothpick
import toothpick.ktp.KTP
import toothpick.ktp.delegate.EagerDelegateProvider

abstract class BaseFragment: Fragment(), BaseView, LifecycleObserver {
    private lateinit var fragmentScopeName: String
    /**
     * The parent's fragmentScopeName is set in the parent's own onCreate, so this is read when
     * opening scopes in onCreate, once the parent has set its name.
     */
    protected open val parentScopeName by lazy { (parentFragment as? BaseFragment)?.fragmentScopeName ?: "app_scope" }
    protected lateinit var scope: Scope
        private set
    /**
     * Set true in onSaveInstanceState and cleared again in onResume.
     */
    private var instanceStateSaved = false
    var role: Int? = 0

    // Variables
    private var isAlertShowing = false

    // Services
    protected val realm by EagerDelegateProvider(Realm::class.java)
    protected val apiService by EagerDelegateProvider(ApiService::class.java)

    interface AlertListener {
        fun actionNegative()
        fun actionPositive()
    }

    override fun connectListener() {}
    override fun disconnectListener() {}
    override fun startLoading() {}
    override fun stopLoading() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        // A restored name points back at the scope kept across recreation; without a saved name a
        // fresh name is built for this instance.
        fragmentScopeName = savedInstanceState?.getString(BUNDLE_SCOPE_NAME_KEY) ?: objectScopeName(this)

        // An open scope means it outlived a configuration change, so its modules are already
        // installed and only new scopes get installModules.
        if (Toothpick.isScopeOpen(fragmentScopeName)) {
            scope = Toothpick.openScope(fragmentScopeName)
        } else{
            scope = Toothpick.openScopes(parentScopeName, fragmentScopeName)
            installModules(scope)
        }
        Toothpick.inject(this, scope)
        lifecycle.addObserver(this)

        super.onCreate(savedInstanceState)
    }

    protected open fun installModules(scope: Scope) {}
    abstract val layoutRes: Int
    abstract val TAG: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Layout change
        LayoutChangeListener().apply {
            // Reports every layout change of this view to the private delegate below, which
            // filters for keyboard changes.
            delegate = this@BaseFragment.delegate
            view.addOnLayoutChangeListener(this)
        }

        // Hide keyboard if touches on main view
        view.findViewById<ViewGroup>(R.id.rootView)?.setOnClickListener {
            hideKeyboard()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    open fun keyboardStateChanged(isShown: Boolean) {}

    /**
     * Pushes the view below the status bar; this does nothing when the fragment is detached or the
     * layout params carry no margins.
     */
    fun addTopMarginForFragment() {
        val ctx = context ?: return
        (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            topMargin = getStatusBarHeight(ctx)
        }
    }

    /**
     * Declared as an Activity extension, so it can only be called on an activity inside
     * subclasses.
     */
    fun Activity.setStatusBarNormal() {
        with(window) {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            decorView.systemUiVisibility = 0
        }
    }

    fun Activity.setFullScreen() {
        with(window) {
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            decorView.systemUiVisibility = 0
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        instanceStateSaved = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        instanceStateSaved = true

        outState.putString(BUNDLE_SCOPE_NAME_KEY, fragmentScopeName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This keeps the scope during rotation, so the onCreate of the recreated fragment finds it
        // still open and reuses it.
        if (needCloseScope()) {
            KTP.closeScope(scope.name)
        }
    }

    override fun onDestroyView() {
        hideKeyboard()
        super.onDestroyView()
    }

    /**
     * Callbacks are posted to the main looper before resources and keyboardStateChanged are
     * touched.
     */
    private val delegate = object: LayoutChangeListener.Delegate {
        private val uiHandler = Handler(Looper.getMainLooper())

        override fun layoutDidChange(oldHeight: Int, newHeight: Int, bottomShift: Int) {
            uiHandler.post {
                // Changes are only reported when bottomShift is larger than the navigation bar
                // height, which filters out smaller layout shifts.
                if (bottomShift > resources.getDimension(R.dimen.navigation_height).toInt()) {
                    val isShown = newHeight > oldHeight
                    keyboardStateChanged(isShown)
                }
            }
        }
    }

    /**
     * Walks up the BaseFragment parents, so a child counts as removed when any ancestor is being
     * removed.
     */
    private fun isRealRemoving(): Boolean {
        return isRemoving || (parentFragment as? BaseFragment)?.isRealRemoving() == true
    }

    /**
     * A configuration change always keeps the scope; otherwise it closes when the activity
     * finishes or this fragment or an ancestor is being removed.
     */
    private fun needCloseScope(): Boolean {
        return if (activity?.isChangingConfigurations == true) {
            false
        } else  activity?.isFinishing == true || isRealRemoving()
    }

    /**
     * Uses the fragment's TAG as both its tag and its back stack name, so findFragment can later
     * locate it; nothing happens when the fragment has no activity.
     */
    protected fun replace(hostId: Int = android.R.id.content, fragment: BaseFragment, isAddToBackStack: Boolean = true) {
        val transaction = activity
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(hostId, fragment, fragment.TAG)
        transaction?.setReorderingAllowed(true)
        if (isAddToBackStack)
        transaction?.addToBackStack(fragment.TAG)
        transaction?.commit()
    }

    /**
     * Unlike replace, an added fragment always goes on the back stack.
     */
    protected fun add(hostId: Int = android.R.id.content, fragment: BaseFragment) {
        activity?.supportFragmentManager?.beginTransaction()
                ?.add(hostId, fragment, fragment.TAG)
                ?.addToBackStack(fragment.TAG)
                ?.setReorderingAllowed(true)
                ?.commit()
    }

    protected fun finishFragment() {
        activity?.supportFragmentManager?.popBackStack()
    }

    protected fun findFragment(fragmentTag: String): Fragment? = activity
            ?.supportFragmentManager
            ?.findFragmentByTag(fragmentTag)

    /**
     * These three look only in the child fragment manager; the typed ones return null when the
     * fragment under that id has a different type.
     */
    protected fun findWidgetFragment(fragmentTag: Int): Fragment? = childFragmentManager.findFragmentById(fragmentTag)

    protected fun findButton(id: Int): ActionButtonFragment? = childFragmentManager.findFragmentById(id) as? ActionButtonFragment

    protected fun findToolbar(id: Int = R.id.toolbarView): ToolbarFragment? = childFragmentManager.findFragmentById(id) as? ToolbarFragment

    internal fun hideKeyboard() {
        try {
            // With no activity the cast fails on null and the catch only prints the stack trace.
            val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
        }  catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each null text hides its view, and the dialog cannot be cancelled, so only the two buttons
     * close it; each button clears the flag, dismisses, and then calls the listener.
     */
    protected fun showBaseAlert(icon: String? = null, title: String? = null, subtitle: String? = null,
                                negativeText: String? = null, positiveText: String? = null,
                                alertListener: AlertListener? = null) {
        try {
            if (isAlertShowing) return
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.view_base_alert, null)

            val dialog = AlertDialog.Builder(context)
                    .setView(view)
                    .setCancelable(false)
                    .create()
            // The transparent window lets the inflated layout's own background shape show.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            view.findViewById<TextView>(R.id.icon)?.apply {
                if (icon == null) visibility = View.GONE else text = icon
            }
            view.findViewById<TextView>(R.id.title)?.apply {
                if (title == null) visibility = View.GONE else text = title
            }
            view.findViewById<TextView>(R.id.subtitle)?.apply {
                if (subtitle == null) visibility = View.GONE else text = subtitle
            }
            view.findViewById<TextView>(R.id.negative)?.apply {
                if (negativeText == null) visibility = View.GONE else text = negativeText
                setOnClickListener {
                    isAlertShowing = false
                    dialog.dismiss()
                    alertListener?.actionNegative()
                }
            }
            view.findViewById<TextView>(R.id.positive)?.apply {
                if (positiveText == null) visibility = View.GONE else text = positiveText
                setOnClickListener{
                    isAlertShowing = false
                    dialog.dismiss()
                    alertListener?.actionPositive()
                }
            }
            // The flag is set just before show, and the catch clears it, so a failed show does not
            // block later alerts.
            isAlertShowing = true
            dialog.show()
        } catch (e: Exception) {
            isAlertShowing = false
            e.printStackTrace()
        }

    }

    companion object {
        private const val BUNDLE_SCOPE_NAME_KEY = "state_scope_name"
    }

    override fun apiError(error: String, function: (() -> Unit)?, apiException: Base?) {
        // The sheet is shown through the child fragment manager, so it belongs to this fragment.
        val bottomSheetAlert = BottomSheetAlert()
        var message: String = error
        // The server's message when it gave one, else the error text passed in.
        if (apiException?.message != null)
            message = apiException.message
        bottomSheetAlert.error = message
        bottomSheetAlert.show(childFragmentManager, "BottomSheetAlert")
    }
}
