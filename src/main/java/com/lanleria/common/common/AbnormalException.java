/*
 * Checked exception with the four standard Exception constructors, each passing its message and
 * cause straight to the superclass; it adds no fields or behavior of its own.
 */
package com.lanleria.common.common;

public class AbnormalException extends Exception {

    private static final long serialVersionUID = 1L;

    public AbnormalException() {
        super();
    }

    public AbnormalException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AbnormalException(final String detailMessage) {
        super(detailMessage);
    }

    public AbnormalException(final Throwable throwable) {
        super(throwable);
    }

}
