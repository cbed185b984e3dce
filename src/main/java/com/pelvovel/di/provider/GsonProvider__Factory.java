/*
 * Lets Toothpick create a GsonProvider through its no-argument constructor, with every annotation
 * flag returning false.
 */
package com.pelvovel.di.provider;

import toothpick.Factory;
import toothpick.Scope;

public final class GsonProvider__Factory implements Factory<GsonProvider> {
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
    public GsonProvider createInstance(Scope scope) {
        // No scope lookup happens here and the object is never stored, so each call builds a fresh
        // GsonProvider.
        GsonProvider gsonProvider = new GsonProvider();
        return gsonProvider;
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }
}
