/*
 * Lets Toothpick build an AuthPresenterImpl by resolving the auth view and the ApiService from the
 * scope passed in. All flags return false, so nothing here marks the presenter for reuse.
 */
package com.pelvovel.ui.global.mvp.auth;

import com.pelvovel.network.ApiService;

import toothpick.Factory;
import toothpick.Scope;

public final class AuthPresenterImpl__Factory implements Factory<AuthPresenterImpl> {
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
    public AuthPresenterImpl createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        // The view is passed first and the service second, matching the constructor. Both lookups
        // are unnamed, so the scope needs bindings for AuthContract.View and ApiService.
        return new AuthPresenterImpl(
                targetScope.getInstance(AuthContract.View.class),
                targetScope.getInstance(ApiService.class));
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }
}
