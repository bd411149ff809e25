/*
 * Sync exception for SVG failures, tagged with a reason. The UNKNOWN default is overwritten by
 * both constructors, because field initializers run before the constructor body.
 */
package com.oracle.ccs.documents.android.util;

import oracle.webcenter.sync.exception.SyncException;

public class InvalidSVGException extends SyncException {
    InvalidSVGException(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    InvalidSVGException(Reason reason, String message, Exception parent) {
        super(message, parent);
        this.reason = reason;
    }

    Reason reason = Reason.UNKNOWN;
    enum Reason {
        PARSE_ERROR,
        INVALID_SIZE,
        UNKNOWN
    }
}
