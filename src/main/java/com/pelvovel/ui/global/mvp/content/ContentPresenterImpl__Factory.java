/*
 * Lets Toothpick build a ContentPresenterImpl by fetching a ContentContract.View and an ApiService
 * from the requesting scope. All five flag methods return false.
 */
package com.pelvovel.ui.global.mvp.content;

import com.pelvovel.network.ApiService;

import toothpick.Factory;
import toothpick.Scope;

public final class ContentPresenterImpl__Factory implements Factory<ContentPresenterImpl> {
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
    public ContentPresenterImpl createInstance(Scope scope) {
        Scope targetScope = getTargetScope(scope);
        // The view is resolved before the service and both are unnamed lookups, so the scope must
        // hold plain bindings for the ContentContract.View interface and for ApiService.
        return new ContentPresenterImpl(
                targetScope.getInstance(ContentContract.View.class),
                targetScope.getInstance(ApiService.class));
    }

    @Override
    public Scope getTargetScope(Scope scope) {
        return scope;
    }
}
