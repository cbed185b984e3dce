// Stand-in for toothpick-ktp's KTP entry point (the toothpick-ktp artifact can't be had here; the
// toothpick runtime can). Only closing a scope is needed: it is handed to the runtime's Toothpick.
package toothpick.ktp;

import toothpick.Toothpick;

public final class KTP {
    private KTP() {
    }

    /** Closes the scope with this name, and its children, through Toothpick.closeScope. */
    public static void closeScope(Object name) {
        Toothpick.closeScope(name);
    }
}
