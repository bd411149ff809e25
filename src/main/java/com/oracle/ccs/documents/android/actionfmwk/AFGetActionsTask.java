/*
 * Builds, off the main thread, the list of configured custom actions to offer for one item, and
 * posts it on the event bus. Actions from enabled applications are filtered by trigger and type,
 * and those using headers, a token or JSON data are left out. An action with an evaluate
 * expression is run as JavaScript in a throwaway WebView on the main thread. The background thread
 * waits for those results through a shared synchronized list of pending actions. It drops any
 * action whose expression returns anything but true or does not finish in time.
 */
package com.oracle.ccs.documents.android.actionfmwk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.ActionFrameworkUtils;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.AFApplicationInfo;
import oracle.webcenter.sync.data.AFInvoke;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.UserInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to retrieve the actions for a content item
 */
public class AFGetActionsTask extends AsyncTask<Void, Void, AFGetActionsTaskResponse> {

    private static final Logger LOGGER = LogUtil.getLogger(AFGetActionsTask.class);

    private Context context;
    private Item item;
    /**
     * True selects MENU-triggered actions; false selects SELECT-triggered actions of UI type.
     */
    private boolean forMenus;

    public static void getCustomActions(final Context context, final Item ci, final boolean forMenus) {
        AFGetActionsTask task = new AFGetActionsTask(context, ci, forMenus);
        // Each call runs on the thread pool, so several items can be processed at once.
        task.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    AFGetActionsTask(final Context context, final Item item, final boolean forMenus) {
        super();
        this.context = context;
        this.item = item;
        this.forMenus = forMenus;
    }

    @Override
    protected AFGetActionsTaskResponse doInBackground(Void... voids) {
        // Items in the trash get a response with a null action list, before any application
        // lookup.
        if (item.isInTrash()) {
            return new AFGetActionsTaskResponse(item, forMenus, null);
        }

        // WebViews have to be built and driven on the main thread, so the evaluation work is
        // posted through this handler.
        final Handler handler = new Handler(context.getMainLooper());

        UserInfo currentUserInfo = SyncClientManager.getCurrentUserInfo(true);
        final ArrayList<AFAction> actions = new ArrayList<>();
        // Holds the actions whose evaluate expression has not answered yet. The callback removes
        // each one when its result arrives, and the wait loop below polls the list's size.
        final List<AFAction> actionsEvaluating = Collections.synchronizedList(new ArrayList<AFAction>());

        final List<AFApplicationInfo> afApplications = SyncClientManager.getAFApplications();

        if (afApplications != null) {
            for (final AFApplicationInfo app : afApplications) {
                if (!app.isAppEnabled()) {
                    continue;
                }

                List<AFAction> appActions = app.getActions();
                for (final AFAction act : appActions) {
                    final AFInvoke invoke = act.getInvoke();
                    //We don't support actions with headers or a token at this time.  Or if Invoke.data is JSON
                    String data = StringUtils.deleteWhitespace(invoke.getData());
                    // Whitespace is removed first, so data such as ' [1, 2]' becomes '[1,2]' and
                    // counts as JSON; null data stays null and is not JSON.
                    boolean isData = StringUtils.startsWith(data, "{") || StringUtils.startsWith(data, "[");
                    if (invoke.getHeaders() != null || invoke.getToken() != null || isData) {
                        continue;
                    }

                    // && binds before ||, so for menus any MENU action qualifies whatever its
                    // type; otherwise only SELECT actions of UI type qualify.
                    if (forMenus && act.getTrigger() == AFAction.AFActionTriggerEnum.MENU ||
                        (!forMenus && act.getTrigger() == AFAction.AFActionTriggerEnum.SELECT &&
                         act.getType() == AFAction.AFActionTypeEnum.UI)) {
                        // Each qualifying action is added at once with its localized display name;
                        // evaluation may remove it again later.
                        act.setDisplayName(getAFString(app, act.getName()));
                        synchronized (actionsEvaluating) {
                            actions.add(act);
                        }

                        if (StringUtils.stripToNull(act.getEvaluate()) != null) {
                            try {
                                // The action is added before the work is posted, so the wait loop
                                // cannot see an empty list before this action's result arrives.
                                actionsEvaluating.add(act);
                                final String eval = ActionFrameworkUtils.parseEvaluateExpression(act.getEvaluate(), item,
                                                                                                 currentUserInfo, null, null);
                                final ValueCallback callback = new ActionEvaluateJavaScriptCallback(actions, actionsEvaluating, act);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final WebView webView = new WebView(ContentApplication.appCtx());
                                        WebSettings webSettings = webView.getSettings();
                                        webSettings.setJavaScriptEnabled(true);
                                        webView.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                // The parsed expression becomes the argument of a
                                                // call to evaluateString, run only after the asset
                                                // page has loaded; an eval of 'x > 1' gives
                                                // 'evaluateString(x > 1);'.
                                                final String fullScript = "evaluateString(" + eval + ");";

                                                //Asynchronous
                                                webView.evaluateJavascript(fullScript, new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String value) {
                                                        // The result goes to the callback first; the WebView
                                                        // is destroyed in a later main-thread message, after
                                                        // this callback returns.
                                                        callback.onReceiveValue(value);
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                webView.destroy();
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                        webView.setWebChromeClient(new WebChromeClient() {
                                            @Override
                                            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                                // Console output from the page is only logged at the
                                                // finest level; returning true marks the message as
                                                // handled.
                                                LOGGER.log(Level.FINEST, "Result of evaluating action's JavaScript = " +
                                                                         consoleMessage.message());
                                                return true;
                                            }
                                        });

                                        //Load the evaluation page from the assets; the action's expression is run
                                        //once the page has finished loading.
                                        webView.loadUrl("file:///android_asset/af_evaluate_javascript.html");
                                    }
                                });
                            } catch (final Exception e) {
                                // The action was already added to actionsEvaluating, so a parse
                                // failure leaves it pending. The wait below then runs its full
                                // length and the action is dropped afterwards.
                                LOGGER.log(Level.WARNING, e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        }

        //Processed the actions we need to evaluate above.  The code in onPageFinished() is run asynchronously.
        //See if any actions will need to be removed from the list.  We will wait up to 25 seconds if needed.
        int secsWaited = 0;
        // secsWaited counts five-second sleeps, not seconds, so the loop sleeps at most five
        // times, 25 seconds in total; an interrupt ends the wait early.
        while (actionsEvaluating.size() > 0 && secsWaited < 5) {
            try {
                Thread.sleep(5 * 1000);
                ++secsWaited;
            }
            catch (InterruptedException e) {
                break;
            }
        }

        //Check if there are actions that still need to be evaluated.  Remove those from the ret list.
        synchronized (actionsEvaluating) {
            // Any action still pending when the wait ends is treated like a false result and
            // removed.
            if (actionsEvaluating.size() > 0) {
                for (final AFAction action : actionsEvaluating) {
                    actions.remove(action);
                }
            }
        }

        return new AFGetActionsTaskResponse(item, forMenus, actions);
    }

    /**
     * Looks up the key in the strings for the device's language. With a French default locale and
     * an 'fr' map holding 'open' -> 'Ouvrir', it returns 'Ouvrir'. A missing map, a missing key or
     * a blank value returns the key itself.
     */
    private static String getAFString(final AFApplicationInfo application, final String key) {
        String value = null;
        if (application.getStringsMap() != null) {
            final String lang = Locale.getDefault().getLanguage();
            final Map<String, String> appStrings = application.getStringsMap().get(lang);
            if (appStrings != null) {
                value = appStrings.get(key);
            }
        }
        return StringUtils.stripToNull(value) != null ? value : key;
    }

    @Override
    protected void onPostExecute(final AFGetActionsTaskResponse response) {
        // Runs on the main thread and hands the response to bus subscribers, including the trash
        // case with its null list.
        BusProvider.eventBus().post(response);
    }

    /**
     * Records one action's JavaScript result: it always clears the pending entry, and removes the
     * action from the result unless the value is true.
     */
    private static class ActionEvaluateJavaScriptCallback implements ValueCallback<String> {
        List<AFAction> actions;
        List<AFAction> actionsEvaluating;
        AFAction action;

        ActionEvaluateJavaScriptCallback(final List<AFAction> actions,
                                         final List<AFAction> actionsEvaluating, final AFAction act) {
            super();
            this.actions = actions;
            this.actionsEvaluating = actionsEvaluating;
            this.action = act;
        }

        @Override
        public void onReceiveValue(String value) {
            synchronized (actionsEvaluating) {
                actionsEvaluating.remove(action);
                // parseBoolean is true only for 'true' in any case, so 'false', 'null' or any
                // other value drops the action.
                boolean useAction = Boolean.parseBoolean(value);
                if (!useAction) {
                    if (actions.contains(action))
                        actions.remove(action);
                }
            }
        }
    }
}
