/*
 * Lets Toothpick build a UserPresenterImpl from a UserContract.View and an ApiService taken from
 * the scope it receives. Each flag method returns false, so no scoping or release rule is
 * declared.
 */
package com.pelvovel.ui.global.mvp.user;

import com.pelvovel.network.ApiService;

import toothpick.Factory;
import toothpick.Scope;

public final class UserPresenterImpl__Factory implements Factory<UserPresenterImpl> {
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
    public UserPresenterImpl createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        // Because getTargetScope returns its argument, both unnamed lookups run against the
        // caller's scope, which must therefore hold a UserContract.View binding.
        return new UserPresenterImpl(
                targetScope.getInstance(UserContract.View.class),
                targetScope.getInstance(ApiService.class));
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }
}
