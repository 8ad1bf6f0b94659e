/*
 * Runtime exception whose four constructors pass message and cause unchanged to
 * AbstractSummarizableRuntimeException.
 */
package utils;

import services.common.AbstractSummarizableRuntimeException;

public class NonCompletedActionException extends AbstractSummarizableRuntimeException {

  /**
   * A fixed id keeps serialized instances readable as long as the class shape stays compatible.
   */
  private static final long serialVersionUID = -6750100475206904999L;

  public NonCompletedActionException(String message) {
    super(message);
  }

  public NonCompletedActionException() {
    super();
  }

  public NonCompletedActionException(String message, Throwable cause) {
    super(message, cause);
  }

  public NonCompletedActionException(Throwable cause) {
    super(cause);
  }
}
