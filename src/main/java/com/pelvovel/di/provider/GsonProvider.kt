/*
 * Supplies a Gson with default settings for JSON conversion.
 */
package com.pelvovel.di.provider

import com.google.gson.Gson
import javax.inject.Provider

class GsonProvider : Provider<Gson> {
    override fun get(): Gson = Gson()
}
