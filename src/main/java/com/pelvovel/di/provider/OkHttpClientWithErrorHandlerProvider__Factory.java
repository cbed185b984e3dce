/*
 * Lets Toothpick create an OkHttpClientWithErrorHandlerProvider from an OkHttpClient resolved in
 * the requesting scope. Every flag method returns false, so this factory adds no scoping or
 * release behaviour.
 */
package com.pelvovel.di.provider;

import okhttp3.OkHttpClient;

import toothpick.Factory;
import toothpick.Scope;

public final class OkHttpClientWithErrorHandlerProvider__Factory
        implements Factory<OkHttpClientWithErrorHandlerProvider> {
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
    public OkHttpClientWithErrorHandlerProvider createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        // The lookup passes no name, so it asks for the plain OkHttpClient binding, a different
        // key from the one named com.pelvovel.di.WithErrorHandler that ApiProvider__Factory
        // requests.
        return new OkHttpClientWithErrorHandlerProvider(targetScope.getInstance(OkHttpClient.class));
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }
}
