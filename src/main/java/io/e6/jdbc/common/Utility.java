package io.e6.jdbc.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Utility {

  private static final StackWalker s_stackWalker =
      StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

  private Utility() {
  }

  /**
   * The logger named after the class that calls this method.
   */
  public static Logger getLogger() {
    return LoggerFactory.getLogger(s_stackWalker.getCallerClass());
  }
}
