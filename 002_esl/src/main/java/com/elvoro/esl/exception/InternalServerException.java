package com.elvoro.esl.exception;

/**
 * Unchecked failure of the service itself, such as an image that could not be read or written.
 */
public class InternalServerException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InternalServerException(Throwable cause) {
        super(cause);
    }

    public InternalServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
