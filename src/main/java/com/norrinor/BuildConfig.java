/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.norrinor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.norrinor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "forzapescaraleague";
  // Fields from product flavor: forzapescaraleague
  public static final String ORG_ID = "0";
  public static final java.util.Map<String, com.norrinor.core.ReactionConfig> REACTION_CONFIGS = new java.util.LinkedHashMap<String, com.norrinor.core.ReactionConfig>() {{ put("Like", new com.norrinor.core.ReactionConfig("like", "like", "#4A8AF2")); put("Love", new com.norrinor.core.ReactionConfig("love", "love", "#EE3B54")); put("Haha", new com.norrinor.core.ReactionConfig("happy", "haha", "#FCD661")); put("Wow", new com.norrinor.core.ReactionConfig("wow", "wow", "#FCD661")); put("Sigh", new com.norrinor.core.ReactionConfig("sad", "cry", "#FCD661")); put("Grr", new com.norrinor.core.ReactionConfig("angry", "angry", "#F55E57")); }};
}
