/*
 * Holds the push-message permission name for this package.
 */
package com.calnelor.fmyoudian;

public final class Manifest { 
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.calnelor.fmyoudian.permission.JPUSH_MESSAGE";
  }
}
