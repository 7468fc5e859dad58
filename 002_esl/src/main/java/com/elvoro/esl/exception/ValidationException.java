package com.elvoro.esl.exception;

/**
 * Unchecked rejection of a caller's input, such as an image type with no writer. The message key
 * names the message for a translated text; no caller here reads it back, so only the message is kept.
 */
public class ValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ValidationException(String messageKey, String message) {
        super(message);
    }
}
