// Stand-in for the maker's push-platform types (com.nip.e.Channel): only the members this project calls.
package com.nip.e;

/** Push channel a token belongs to. */
public enum Channel {
    FCM
}
