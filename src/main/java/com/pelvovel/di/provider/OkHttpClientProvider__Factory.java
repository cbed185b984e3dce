/*
 * Lets Toothpick create an OkHttpClientProvider by resolving a Context from the requesting scope
 * and passing it to the constructor. All five annotation flags return false.
 */
package com.pelvovel.di.provider;

import android.content.Context;

import toothpick.Factory;
import toothpick.Scope;

public final class OkHttpClientProvider__Factory implements Factory<OkHttpClientProvider> {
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
    public OkHttpClientProvider createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        // The Context lookup carries no name, so the scope must be able to supply a plain Context
        // binding, or building this provider fails.
        return new OkHttpClientProvider(targetScope.getInstance(Context.class));
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }
}
