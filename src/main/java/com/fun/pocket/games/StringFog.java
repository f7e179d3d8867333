package com.fun.pocket.games;

/** The host app's string guard. It decodes nothing: each hidden string is handed back as it is. */
public final class StringFog {
    private StringFog() {
    }

    public static String decrypt(String value) {
        return value;
    }
}
