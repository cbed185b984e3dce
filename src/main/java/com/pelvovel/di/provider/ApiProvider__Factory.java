/*
 * Builds an ApiProvider for the Toothpick injector from three dependencies taken from the scope it
 * is given. Every flag method returns false, so the factory marks the type as neither scoped,
 * singleton nor releasable.
 */
package com.pelvovel.di.provider;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import toothpick.Factory;
import toothpick.Scope;

public final class ApiProvider__Factory implements Factory<ApiProvider> {
    @Override
    public boolean hasScopeAnnotation() {
        return false;
    }

    @Override
    public boolean hasSingletonAnnotation() {
        return false;
    }

    @Override
    public boolean hasProvidesSingletonAnnotation() {
        return false;
    }

    @Override
    public boolean hasReleasableAnnotation() {
        return false;
    }

    @Override
    public boolean hasProvidesReleasableAnnotation() {
        return false;
    }

    @Override
    public ApiProvider createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        // The OkHttpClient and the String are looked up by qualifier name, so the scope needs
        // bindings under exactly those strings; an unnamed OkHttpClient binding does not satisfy
        // the first lookup.
        ApiProvider apiProvider =
                new ApiProvider(
                        targetScope.getInstance(
                                OkHttpClient.class, "com.pelvovel.di.WithErrorHandler"),
                        targetScope.getInstance(Gson.class),
                        targetScope.getInstance(String.class, "com.pelvovel.di.ServerPath"));
        return apiProvider;
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }
}
