package com.oracle.ccs.documents.android.users;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A text field that turns entries into chips: picking a suggestion, typing a delimiter or
 * {@link #commitDefault()} replaces the text with a chip (a span holding the entry's object) drawn
 * as a rounded label with the entry's picture. Subclasses say what the objects are: users, groups,
 * e-mail addresses of new invitees or tags.
 * <p>
 * Chips that appear are excluded from the adapter's suggestions and chips that disappear are
 * included again; external users and new invitees are marked, and {@link #removeExternalUserChips()}
 * removes them.
 */
public abstract class AbstractUserSuggestEditTextView extends MultiAutoCompleteTextView {

    /** The object of one chip, held as a span over the chip's text. */
    public class UserChip extends ReplacementSpan {
        public final Object userObj;
        private final String label;
        private final Bitmap picture;
        private final boolean marked;

        protected UserChip(Object userObj) {
            this.userObj = userObj;
            this.label = String.valueOf(getUsersName(userObj));
            this.picture = getUserBitmap(isUserIdValid(userObj), userObj);
            this.marked = isExternalUser(userObj) || getNewExternalInviteeEmail(userObj) != null;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.min(chipWidth(paint), maxChipWidth());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            final int color = paint.getColor();
            final Paint.Style style = paint.getStyle();
            final float height = bottom - top;
            final float width = Math.min(chipWidth(paint), maxChipWidth());

            paint.setColor(marked ? CHIP_MARKED_COLOR : CHIP_COLOR);
            canvas.drawRoundRect(new RectF(x, top, x + width - chipGap, bottom), height / 2, height / 2, paint);

            float textStart = x + chipPadding;
            if (picture != null) {
                canvas.drawBitmap(picture, null, new RectF(x, top, x + height, bottom), null);
                textStart = x + height + chipPadding;
            }
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            CharSequence shown = TextUtils.ellipsize(label, new android.text.TextPaint(paint),
                                                     Math.max(0, x + width - chipGap - chipPadding - textStart),
                                                     TextUtils.TruncateAt.END);
            canvas.drawText(shown, 0, shown.length(), textStart, y, paint);
            paint.setStyle(style);
        }

        private int chipWidth(Paint paint) {
            int pictureWidth = picture != null ? Math.round(paint.getFontSpacing()) : 0;
            return Math.round(paint.measureText(label)) + pictureWidth + 2 * chipPadding + chipGap;
        }
    }

    private static final int CHIP_COLOR = 0xFFE0E0E0;
    private static final int CHIP_MARKED_COLOR = 0xFFFFE0B2;
    private static final char[] DEFAULT_DELIMITERS = {',', ';'};

    /** The suggestions; subclasses keep their own adapter type here. */
    protected ListAdapter adapter;

    private final int chipPadding;
    private final int chipGap;
    private ProgressBar loadingIndicator;
    private int autoCompleteDelay;
    private Runnable pendingFiltering;
    private List<UserChip> knownChips = new ArrayList<>();
    private final ChipTokenizer tokenizer = new ChipTokenizer();

    public AbstractUserSuggestEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        chipPadding = Math.round(8 * density);
        chipGap = Math.round(4 * density);
        setTokenizer(tokenizer);
        setThreshold(1);
        addTextChangedListener(new ChipWatcher());
    }

    // ------------------------------------------------------------------------
    // what subclasses say about the objects
    // ------------------------------------------------------------------------

    /** @return the chip made from typed text that matches no suggestion */
    protected abstract CharSequence createChipSpanToCommitDefault(String text);

    protected abstract Bitmap getUserBitmap(Boolean isUserIdValid, Object userObj);

    protected abstract String getUsersName(Object userObj);

    protected abstract String getUsersId(Object userObj);

    protected abstract boolean isExternalUser(Object userObj);

    /** @return false for typed entries that match no known user */
    protected abstract boolean isUserIdValid(Object userObj);

    protected abstract String getChipUserName(UserChip chip);

    protected abstract UserChip createChipFromUserChip(UserChip chip);

    protected abstract void addExclusionToAdapter(UserChip chip);

    protected abstract void removeExclusionFromAdapter(UserChip chip);

    /** @return the names of all chips for screen readers, or null when there are none */
    protected abstract String getAccessibilityUserNames();

    /** @return the characters that end an entry */
    public char[] getDelimiterArr() {
        return DEFAULT_DELIMITERS;
    }

    /** @return the e-mail address when the object is a new user to invite, else null */
    protected String getNewExternalInviteeEmail(Object userObj) {
        return null;
    }

    protected String getAccessibilityStringForChipRemoval(UserChip chip) {
        return getChipUserName(chip);
    }

    /** @return a format string taking the chip names, or 0 for none */
    protected int getAccessibilityStringResourceForSelectedItems() {
        return 0;
    }

    // ------------------------------------------------------------------------
    // chips
    // ------------------------------------------------------------------------

    protected UserChip createChip(Object userObj) {
        return new UserChip(userObj);
    }

    /**
     * @return the object's name and a delimiter, covered by a chip
     */
    protected CharSequence createChipSpan(Object userObj) {
        return chipText(createChip(userObj));
    }

    private CharSequence chipText(UserChip chip) {
        SpannableString text = new SpannableString(getUsersName(chip.userObj) + getDelimiterArr()[0] + ' ');
        text.setSpan(chip, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** @return the chips in text order */
    public UserChip[] getChips() {
        final Editable text = getText();
        UserChip[] chips = text.getSpans(0, text.length(), UserChip.class);
        Arrays.sort(chips, Comparator.comparingInt(text::getSpanStart));
        return chips;
    }

    /** Turns the typed text after the last chip, if any, into a chip. */
    public void commitDefault() {
        final Editable text = getText();
        int start = 0;
        for (UserChip chip : getChips()) {
            start = Math.max(start, text.getSpanEnd(chip));
        }
        String typed = text.subSequence(start, text.length()).toString();
        for (char delimiter : getDelimiterArr()) {
            typed = typed.replace(delimiter, ' ');
        }
        typed = typed.trim();
        if (!typed.isEmpty()) {
            text.replace(start, text.length(), createChipSpanToCommitDefault(typed));
        }
    }

    /** Removes the chips of external users and of new invitees. */
    public void removeExternalUserChips() {
        final Editable text = getText();
        UserChip[] chips = getChips();
        for (int i = chips.length - 1; i >= 0; i--) {
            UserChip chip = chips[i];
            if (isExternalUser(chip.userObj) || getNewExternalInviteeEmail(chip.userObj) != null) {
                text.delete(text.getSpanStart(chip), text.getSpanEnd(chip));
            }
        }
    }

    /** @return the e-mail address of the first new invitee among the chips, or null */
    public String getNewInviteeEmail() {
        for (UserChip chip : getChips()) {
            String email = getNewExternalInviteeEmail(chip.userObj);
            if (email != null) {
                return email;
            }
        }
        return null;
    }

    /** Chips are drawn at most as wide as the field: a new width draws them again. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            final Editable text = getText();
            for (UserChip chip : getChips()) {
                int start = text.getSpanStart(chip);
                int end = text.getSpanEnd(chip);
                text.removeSpan(chip);
                UserChip replacement = createChipFromUserChip(chip);
                text.setSpan(replacement, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int index = knownChips.indexOf(chip);
                if (index >= 0) {
                    knownChips.set(index, replacement);
                }
            }
        }
    }

    private int maxChipWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? width : Integer.MAX_VALUE;
    }

    // ------------------------------------------------------------------------
    // suggestions
    // ------------------------------------------------------------------------

    /** Suggestions are looked up only after typing pauses this long (milliseconds). */
    public void setAutoCompleteDelay(int delayMillis) {
        autoCompleteDelay = delayMillis;
    }

    /** Shown while suggestions are looked up. */
    public void setLoadingIndicator(ProgressBar progressBar) {
        loadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        if (pendingFiltering != null) {
            removeCallbacks(pendingFiltering);
        }
        pendingFiltering = () -> {
            pendingFiltering = null;
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.VISIBLE);
            }
            AbstractUserSuggestEditTextView.super.performFiltering(text, keyCode);
        };
        if (autoCompleteDelay > 0) {
            postDelayed(pendingFiltering, autoCompleteDelay);
        } else {
            pendingFiltering.run();
        }
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /** Ends an entry at a delimiter and after the last chip. */
    private final class ChipTokenizer implements Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int start = cursor;
            while (start > 0 && !isDelimiter(text.charAt(start - 1))) {
                start--;
            }
            if (text instanceof Spanned) {
                for (UserChip chip : ((Spanned) text).getSpans(0, cursor, UserChip.class)) {
                    start = Math.max(start, Math.min(cursor, ((Spanned) text).getSpanEnd(chip)));
                }
            }
            while (start < cursor && text.charAt(start) == ' ') {
                start++;
            }
            return start;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int end = cursor;
            while (end < text.length() && !isDelimiter(text.charAt(end))) {
                end++;
            }
            return end;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), UserChip.class).length > 0) {
                return text;
            }
            return createChipSpanToCommitDefault(text.toString());
        }

        private boolean isDelimiter(char c) {
            for (char delimiter : getDelimiterArr()) {
                if (c == delimiter) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Turns a typed delimiter into a chip, and keeps the adapter's exclusions and the description for
     * screen readers in step with the chips.
     */
    private final class ChipWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0 && tokenizer.isDelimiter(s.charAt(s.length() - 1))
                && s.getSpans(s.length() - 1, s.length(), UserChip.class).length == 0) {
                // The delimiter is dropped and what was typed before it becomes a chip.
                s.delete(s.length() - 1, s.length());
                commitDefault();
                return;
            }

            List<UserChip> chips = Arrays.asList(getChips());
            for (UserChip known : knownChips) {
                if (!chips.contains(known)) {
                    removeExclusionFromAdapter(known);
                    String removal = getAccessibilityStringForChipRemoval(known);
                    if (removal != null) {
                        announceForAccessibility(removal);
                    }
                }
            }
            for (UserChip chip : chips) {
                if (!knownChips.contains(chip)) {
                    addExclusionToAdapter(chip);
                }
            }
            knownChips = new ArrayList<>(chips);

            int selectedRes = getAccessibilityStringResourceForSelectedItems();
            String names = getAccessibilityUserNames();
            setContentDescription(selectedRes != 0 && names != null ? getContext().getString(selectedRes, names) : null);
        }
    }
}
