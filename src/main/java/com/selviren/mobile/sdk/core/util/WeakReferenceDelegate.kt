package com.selviren.mobile.sdk.core.util

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that holds its value weakly, so the owner does not keep it alive. Once the
 * value is collected, the property reads null.
 *
 * @param value the first value of the property
 */
internal class WeakReferenceDelegate<T>(value: T? = null) : ReadWriteProperty<Any?, T?> {

    /**
     * The reference is replaced on every set. A null value is held as an empty reference that
     * reads null.
     */
    private var reference = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }
}
