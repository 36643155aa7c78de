package com.torbedor.router.api;

/**
 * Build configuration values of the router library.
 */
public final class RouterBuildConfig {
  /**
   * Fixed values for the release build type, and DEBUG is false.
   */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torbedor.router.api";
  public static final String BUILD_TYPE = "release";
}
