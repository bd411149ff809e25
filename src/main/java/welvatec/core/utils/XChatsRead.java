package welvatec.core.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat ordinals a user has read in a conversation, kept as sorted, disjoint, non-adjacent
 * intervals. JSON form: {@code [[from,to],...]}.
 */
public class XChatsRead implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<XInterval> fIntervals = new ArrayList<XInterval>();

    public boolean isRead(final int ordinal) {
        for (XInterval interval : fIntervals) {
            if (ordinal < interval.getFrom()) {
                return false;
            }
            if (ordinal <= interval.getTo()) {
                return true;
            }
        }
        return false;
    }

    public boolean isUnread(final int ordinal) {
        return !isRead(ordinal);
    }

    /** Adds the interval, merging it with overlapping or adjacent ones. */
    public void markRead(final XInterval read) {
        int from = Math.min(read.getFrom(), read.getTo());
        int to = Math.max(read.getFrom(), read.getTo());
        int i = 0;
        while (i < fIntervals.size() && fIntervals.get(i).getTo() < from - 1) {
            i++;
        }
        while (i < fIntervals.size() && fIntervals.get(i).getFrom() <= to + 1) {
            final XInterval merged = fIntervals.remove(i);
            from = Math.min(from, merged.getFrom());
            to = Math.max(to, merged.getTo());
        }
        fIntervals.add(i, new XInterval(from, to));
    }

    public List<XInterval> getReadIntervals() {
        return fIntervals;
    }
}
