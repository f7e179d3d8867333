// Stand-in for the maker's push-platform types (com.nip.e.DataType): only the members this project calls.
package com.nip.e;

/** Payload kinds a receiver can register for. */
public enum DataType {
    RECOMMEND_ANDROID_PUSH_SCHEMA_V1
}
