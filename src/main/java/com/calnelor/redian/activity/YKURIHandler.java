/*
 * Maps a URI string to an action and reports whether it handled it.
 */
package com.calnelor.redian.activity;

public interface YKURIHandler {
    boolean handleURI(String uriString);
}
