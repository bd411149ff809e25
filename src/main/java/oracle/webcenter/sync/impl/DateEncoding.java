package oracle.webcenter.sync.impl;

import java.util.Date;

import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;

/**
 * ISO 8601 text of a date in UTC with milliseconds (e.g. "2026-01-31T17:05:00.000Z"), the one date
 * format the client and server exchange.
 */
public final class DateEncoding {

    private DateEncoding() {
    }

    public static String encodeDate(Date date) {
        return DataObjectEncodingUtils.encodeDate(date);
    }
}
