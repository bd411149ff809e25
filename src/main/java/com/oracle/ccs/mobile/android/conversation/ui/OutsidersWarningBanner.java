package com.oracle.ccs.mobile.android.conversation.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.mobile.android.ui.animation.ViewSlideAnimator;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

import welvatec.common.modules.conversation.infos.XConversationInfo;

/**
 * Displays information message relating to conversations with outsiders.
  */
public class OutsidersWarningBanner {

    private final long m_lConversationId;
    private final View m_parent;
    private final AtomicBoolean m_visible = new AtomicBoolean(false);
    private final int m_iBannerAnimationDuration;

    /**
     * Initialize the outsider warning banner for the specified conversation.
     *
     * @param parent Parent view.
     * @param conversationId Host conversation identifier.
     * @param showDismissButton Show dismiss button?
     */
    public OutsidersWarningBanner(View parent, long conversationId, boolean showDismissButton) {
        m_parent = parent;
        m_lConversationId = conversationId;
        m_iBannerAnimationDuration = m_parent.getContext().getResources().getInteger(R.integer.animation_duration_outsider_warning);

        // Click warning banner to view more info
        final View banner = parent.findViewById(R.id.osn_outsiders_warning_banner);
        banner.setOnClickListener(new BannerClickListener());

        // Initialize dismiss icon when requested
        if (showDismissButton) {
            final View icon = parent.findViewById(R.id.osn_outsiders_warning_dismiss);
            icon.setVisibility(View.VISIBLE);
            icon.setOnClickListener(new DismissClickListener());
        }
    }

    public boolean isVisible() { return m_visible.get(); }

    /**
     * Display the warning banner in the parent view and animate into view from top.
     */
    public void show(Handler uiHandler) {
        if (m_visible.get()) return;
        m_visible.set(true);
        uiHandler.post(new ShowRunnable());
    }

    /**
     * Hide the warning banner and animate it out of view.
     */
    public void hide(Handler uiHandler) {
        if (!m_visible.get()) return;
        m_visible.set(false);
        uiHandler.post(new HideRunnable());
    }

    public void onConversationMembershipChanged(XConversationInfo updatedConversation, Handler uiHandler) {
        if (updatedConversation.ID.toLong() != m_lConversationId) return;

        final boolean showOutsiderWarning = updatedConversation.IsOutsideParticipants;
        if (showOutsiderWarning && !m_visible.get()) {
            show(uiHandler);
        } else if (!showOutsiderWarning && m_visible.get()) {
            hide(uiHandler);
        }
    }

    /**
     * Launch dialog with full conversation warning text.
     */
    private static final class BannerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext())
                    .setTitle(R.string.warning_dialog_title)
                    .setMessage(R.string.outsiders_conversation_warning_full)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
    }

    /**
     * Hide the warning banner in parent, animated with a slide top to out of view.
     */
    private final class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            m_visible.set(false);
            hide();
        }
    }

    /**
     * Slides the warning banner up, out of view.
     */
    private final class HideRunnable implements Runnable {
        @Override
        public void run() {
            hide();
        }
    }

    private final class ShowRunnable implements Runnable {
        @Override
        public void run() {
            ViewGroup banner = (ViewGroup)m_parent.findViewById(R.id.osn_outsiders_warning_banner);
            final Context context = m_parent.getContext();
            new ViewSlideAnimator(context, banner, ViewSlideAnimator.SlideType.DOWN_INTO_VIEW, m_iBannerAnimationDuration).slideDown();
        }
    }

    private void hide() {
        ViewGroup banner = (ViewGroup)m_parent.findViewById(R.id.osn_outsiders_warning_banner);
        final Context context = m_parent.getContext();
        new ViewSlideAnimator(context, banner, ViewSlideAnimator.SlideType.DOWN_INTO_VIEW, m_iBannerAnimationDuration).slideUp();
    }
}
