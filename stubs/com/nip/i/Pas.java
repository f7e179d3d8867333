// Stand-in for the maker's tracking library (com.nip.i.Pas): only the members this project calls.
package com.nip.i;

/** Holder of the event kinds handed to the auto-tracker. */
public final class Pas {
    private Pas() {}

    public enum Ad {
        AD_SHOULD_SHOW,
        AD_SHOWN,
        AD_LOAD_FAIL,
        AD_CLICK,
        AD_CLOSE
    }
}
