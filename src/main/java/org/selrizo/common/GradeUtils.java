package org.selrizo.common;

/**
 * Small helpers shared by the service's packages.
 */
public class GradeUtils {

  /**
   * Holds static helpers only, so the private constructor stops instances.
   */
  private GradeUtils() {}

  /**
   * Wraps a checked (or any) exception, so that it can leave a method that declares none.
   */
  public static RuntimeException unchecked(String message, Exception cause) {
    return new RuntimeException(message, cause);
  }
}
