/*
 * Checked exception that wraps a failure while converting a signature vector format.
 */
package com.elvoro.esl.mapping.transaction.document.field.conversion;

public class VectorFormatConversionException extends Exception {
	private static final long serialVersionUID = 134573817763550751L;

	public VectorFormatConversionException(Throwable e) {
		super(e);
	}
}
