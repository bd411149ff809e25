package com.oracle.ccs.documents.android.api.progress;

import java.text.MessageFormat;

/**
 * Information about the progress
 */
public final class ProgressReport {

    /**
     * MessageFormat drops the quotes around the percent sign, so it prints as a literal. The
     * counts are grouped per the default locale, e.g. "[Progress Report] 25% 51,200/204,800
     * units".
     */
    private final String TO_STRING_TEMPLATE = "[Progress Report] {0,number}'%' {1,number,integer}/{2,number,integer} units";

    /**
     * The percentage of this transfer that has completed.
     */
    public int Progress = 0;

    /**
     * The raw amount transferred (in bytes)
     */
    public long RawProgress = 0;

    /**
     * The total amount that will be transferred (in bytes)
     */
    public long RawTotal = 0;

    /**
     * The optional name associated with this context; e.g. file name
     */
    public String Name = null;

    @Override
    public String toString() {
        return MessageFormat.format(TO_STRING_TEMPLATE, Progress, RawProgress, RawTotal);
    }

}
