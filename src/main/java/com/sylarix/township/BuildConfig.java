package com.sylarix.township;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sylarix.township.cyledor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cyledorArm";
  public static final int VERSION_CODE = 590;
  public static final String VERSION_NAME = "5.9.0";
  // Field from product flavor: cyledor
  public static final String FLAVOR_store = "cyledor";
  // Field from product flavor: arm
  public static final String FLAVOR_abi = "arm";
}
