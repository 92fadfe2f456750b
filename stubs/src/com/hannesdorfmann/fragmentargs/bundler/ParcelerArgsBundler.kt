// Stand-in for fragmentargs' ParcelerArgsBundler (bundler-parceler, not served): keeps an argument in the Bundle as
// its Parceler wrapper.
package com.hannesdorfmann.fragmentargs.bundler

import android.os.Bundle
import org.parceler.Parcels

class ParcelerArgsBundler : ArgsBundler<Any?> {
    override fun put(key: String, value: Any?, bundle: Bundle) {
        bundle.putParcelable(key, Parcels.wrap(value))
    }

    @Suppress("UNCHECKED_CAST")
    override fun <V : Any?> get(key: String, bundle: Bundle): V = Parcels.unwrap<Any>(bundle.getParcelable(key)) as V
}
