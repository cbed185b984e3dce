/*
 * Lets Toothpick build a ContactUsPresenterImpl from a ContactUsContract.View and an ApiService
 * resolved in the caller's scope. Every annotation flag returns false.
 */
package com.pelvovel.ui.global.mvp.base;

import com.pelvovel.network.ApiService;

import toothpick.Factory;
import toothpick.Scope;

public final class ContactUsPresenterImpl__Factory implements Factory<ContactUsPresenterImpl> {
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
    public ContactUsPresenterImpl createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        // Both dependencies are fetched without a qualifier name. A scope that lacks a
        // ContactUsContract.View binding cannot produce this presenter.
        return new ContactUsPresenterImpl(
                targetScope.getInstance(ContactUsContract.View.class),
                targetScope.getInstance(ApiService.class));
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }
}
