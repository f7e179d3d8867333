// Stand-in for the maker's push-platform types (com.nip.e.EdStatus): only the members this project calls.
package com.nip.e;

/**
 * Outcome of showing a push notification; its content is the constant's name. The project names no
 * constant, so the stand-in declares none.
 */
public enum EdStatus {
    ;

    public String getContent() {
        return name();
    }

    /** Extra detail of a status, given by whoever makes it. */
    public static class Info {
        private final String content;

        public Info(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
