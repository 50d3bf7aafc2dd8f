package com.ixnoria.context.internal;

/**
 * Static checks only; the private constructor stops instances.
 */
public class Preconditions {
  /**
   * @throws IllegalArgumentException if object is null
   */
  public static void requireNonNull(Object object, String message) throws IllegalArgumentException {
      if (object == null) {
      throw new IllegalArgumentException(String.format("%s cannot be null.", message));
    }
  }
  
  /**
   * @throws AssertionError if object is null
   */
  public static void assertNonNull(Object object, String message) {
      // Java assertions are off unless enabled, so in normal runs this does nothing.
      assert (object != null):String.format("%s must not be null.", message);
  }

  /**
   * @throws IllegalArgumentException if string is null or empty
   */
  public static void requireNonEmpty(String string, String message) {
    if (string == null) {
      throw new IllegalArgumentException(String.format("%s cannot be null.", message));
    }
    
    // Whitespace-only strings count as empty.
    if (string.trim().isEmpty()) {
      throw new IllegalArgumentException(String.format("%s cannot be empty.", message));
    }
  }

  /**
   * @throws IllegalArgumentException if value is <= 0
   */
  public static void requirePositive(long value, String message) {
    // Zero is rejected here but accepted by requireNonNegative.
    if (value <= 0) {
      throw new IllegalArgumentException(String.format("%s cannot be <= 0.", message));
    }
  }
  
  /**
   * @throws IllegalArgumentException if value is < 0
   */
  public static void requireNonNegative(long value, String message) {
    if (value < 0) {
      throw new IllegalArgumentException(String.format("%s cannot be < 0.", message));
    }
  }
  
  private Preconditions() {
    throw new IllegalStateException("Cannot instantiate this class.");
  }
}
