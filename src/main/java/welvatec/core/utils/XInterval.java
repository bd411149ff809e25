/*
 * An immutable pair of inclusive int bounds. The constructor does not order them, so
 * XChatsRead.markRead orders them itself. toString writes, for example, [3,7].
 */
package welvatec.core.utils;

import java.io.Serializable;

/**
 * Closed int range [from, to].
 */
public final class XInterval implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int fFrom;

    private final int fTo;

    public XInterval(final int from, final int to) {
        fFrom = from;
        fTo = to;
    }

    public int getFrom() {
        return fFrom;
    }

    public int getTo() {
        return fTo;
    }

    @Override
    public String toString() {
        return "[" + fFrom + "," + fTo + "]";
    }
}
