package nl.velrevan.android.ndt.demo;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
