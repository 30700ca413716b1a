package io.e6.jdbc.common;

/**
 * How the engine quotes identifiers, chosen with the "quoting" URL attribute.
 */
public enum Quoting {
  DOUBLE_QUOTE,
  BACK_TICK;

  public static final Quoting[] s_values = values();
}
