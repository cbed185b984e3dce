package com.pelvovel.di

import javax.inject.Qualifier

/**
 * Names the OkHttpClient that ApiService uses.
 */
@Qualifier
annotation class WithErrorHandler

/**
 * Names the String that holds the backend's base URL.
 */
@Qualifier
annotation class ServerPath
