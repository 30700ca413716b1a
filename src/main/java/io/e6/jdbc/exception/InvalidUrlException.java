package io.e6.jdbc.exception;

/**
 * A connection URL that cannot be parsed or lacks a required part.
 */
public class InvalidUrlException extends RuntimeException {

  public InvalidUrlException(String sMessage) {
    super(sMessage);
  }
}
