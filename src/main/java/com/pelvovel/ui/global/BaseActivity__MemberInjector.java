package com.pelvovel.ui.global;

import toothpick.MemberInjector;
import toothpick.Scope;
import toothpick.ktp.delegate.DelegateNotifier;

/**
 * Toothpick.inject finds this by name for every subclass of BaseActivity and fills their injected
 * delegates from the scope.
 */
public final class BaseActivity__MemberInjector implements MemberInjector<BaseActivity> {
    @Override
    public void inject(BaseActivity target, Scope scope) {
        DelegateNotifier.notifyDelegates(target, scope);
    }
}
