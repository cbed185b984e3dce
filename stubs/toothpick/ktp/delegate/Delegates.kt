// Stand-in for toothpick-ktp's property delegates (the toothpick-ktp artifact can't be had here).
// Kotlin because property delegates and reified inline functions are Kotlin features.
// `val x: T by inject()` and `val x by EagerDelegateProvider(T::class.java)` register, when the
// owner is constructed, a delegate for the owner (held weakly, matched by identity).
// DelegateNotifier.notifyDelegates(owner, scope), called from the app's member injectors during
// Toothpick.inject, fills each of that owner's delegates with scope.getInstance(class).
package toothpick.ktp.delegate

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import toothpick.Scope

/** A delegate for a property of type T, filled from the owner's scope at injection. */
inline fun <reified T : Any> inject(): EagerDelegateProvider<T> = EagerDelegateProvider(T::class.java)

class EagerDelegateProvider<T : Any>(private val clazz: Class<T>) {
    operator fun provideDelegate(thisRef: Any, prop: KProperty<*>): ReadOnlyProperty<Any, T> {
        val delegate = InjectDelegate(thisRef, clazz)
        DelegateNotifier.register(delegate)
        return delegate
    }
}

class InjectDelegate<T : Any> internal constructor(owner: Any, private val clazz: Class<T>) : ReadOnlyProperty<Any, T> {
    internal val owner = WeakReference(owner)
    private var instance: T? = null

    internal fun fill(scope: Scope) {
        instance = scope.getInstance(clazz)
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        instance ?: throw IllegalStateException(
            "Property '${property.name}' of ${thisRef.javaClass.name} (a ${clazz.name}) was read " +
                "before it was injected: call Toothpick.inject on the owner first."
        )
}

object DelegateNotifier {
    private val delegates = ArrayList<InjectDelegate<*>>()

    internal fun register(delegate: InjectDelegate<*>) = synchronized(delegates) {
        delegates.removeAll { it.owner.get() == null }
        delegates.add(delegate)
    }

    /** Fills every delegate registered for this owner with its instance from the scope. */
    @JvmStatic
    fun notifyDelegates(owner: Any, scope: Scope) {
        val mine = synchronized(delegates) {
            delegates.removeAll { it.owner.get() == null }
            delegates.filter { it.owner.get() === owner }
        }
        mine.forEach { it.fill(scope) }
    }
}
