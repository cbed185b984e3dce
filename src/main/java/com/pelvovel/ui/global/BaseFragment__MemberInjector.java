package com.pelvovel.ui.global;

import toothpick.MemberInjector;
import toothpick.Scope;
import toothpick.ktp.delegate.DelegateNotifier;

/**
 * Toothpick.inject finds this by name for every subclass of BaseFragment and fills their injected
 * delegates from the scope.
 */
public final class BaseFragment__MemberInjector implements MemberInjector<BaseFragment> {
    @Override
    public void inject(BaseFragment target, Scope scope) {
        DelegateNotifier.notifyDelegates(target, scope);
    }
}
