package mie_u.mach.robot.refraction;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
