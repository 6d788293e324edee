package com.garvora.game.jigsaw.puzzles;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garvora.game.jigsaw.puzzles";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1212;
  public static final String VERSION_NAME = "1.2.12";
}
