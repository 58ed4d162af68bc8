package com.dranetor.app;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dranetor.app.permission.JPUSH_MESSAGE";
  }
}
