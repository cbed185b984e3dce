package com.pelvovel.ui.global;

import toothpick.MemberInjector;
import toothpick.Scope;
import toothpick.ktp.delegate.DelegateNotifier;

/**
 * Toothpick.inject finds this by name for every subclass of BaseBottomSheetFragment and fills their injected
 * delegates from the scope.
 */
public final class BaseBottomSheetFragment__MemberInjector implements MemberInjector<BaseBottomSheetFragment> {
    @Override
    public void inject(BaseBottomSheetFragment target, Scope scope) {
        DelegateNotifier.notifyDelegates(target, scope);
    }
}
