// Stand-in for the maker's push-platform types (com.nip.s.LogLevel): the project uses it only as a parameter type.
package com.nip.s;

/** Level of a log line from the push platform; the stand-in logs nothing, so it has no constants. */
public enum LogLevel {
}
