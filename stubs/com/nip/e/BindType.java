// Stand-in for the maker's push-platform types (com.nip.e.BindType): only the members this project calls.
package com.nip.e;

/** Why a push token is bound. */
public enum BindType {
    CREATE,
    TIMELY,
    UPDATE
}
