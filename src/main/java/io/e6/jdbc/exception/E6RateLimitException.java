package io.e6.jdbc.exception;

/**
 * The planner refused the query because the rate limit was reached.
 */
public class E6RateLimitException extends RuntimeException {

  public E6RateLimitException() {
    super("Rate limit reached. Please try again later.");
  }
}
