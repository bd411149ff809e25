/*
 * Turns a custom-scheme link into a screen of the app. The link's scheme-specific part carries a
 * JSON payload whose url field holds a documents web url, and that url's path picks a home,
 * folder, file, conversation or person target. onCreate parses the link into fields: type, id,
 * server url, public link id and revision. Then onPasscodeVerified, called once the passcode is
 * verified, either continues with the logged-in account for the same server or sends the user to
 * login. For public links and item targets a password check runs, its result is handled in
 * onPublicLinkPasswordEvent, and startActivityAndFinish is the only method that launches the
 * resolved target.
 */
package com.oracle.ccs.documents.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.session.PublicLinkPasswordEvent;
import com.oracle.ccs.documents.android.session.PublicLinkPasswordTask;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.IIntentCode;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.InvalidPasswordForLinkAccessException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles orcldocs:// urls to launch atleast a home activity at the root or if an item
 * (file or a folder) is provided then launches preview screen (for files) or folder children
 * screen based on the type.
 */
public final class WebUrlActivity extends BaseFragmentActivity implements ServerAccountManager.ConnectionProfileNotRequired,
        com.oracle.ccs.documents.android.session.SecurityManager.PasscodeVerifiedCallback
{

    /**
     * Types of web urls handled
     */
    public static final String TYPE_HOME = "home";
    public static final String TYPE_FOLDER = "folder";
    public static final String TYPE_FILE = "file";
    /**
     * Both file and fileview resolve to a file id and a preview screen.
     */
    public static final String TYPE_FILEVIEW = "fileview";

    /**
     * OSC types
     */
    public static final String TYPE_CONVERSATION = "conversations";
    public static final String TYPE_PEOPLE = "people";

    /**
     * Standard document url context
     */
    public static final String CONTEXT_ROOT = "documents";

    /**
     * Custom url params
     */
    private static final String LOGIN_ID_PARAM = "login_id";
    /**
     * JSON keys read from the link payload: url must hold the full web url, and login_id prefills
     * the login user name.
     */
    private static final String URL_PARAM = "url";

    /**
     * Request code used when starting public link password entry screen
     */
    private static final int REQUEST_CODE_PUBLIC_LINK_PASSWORD = 2;
    //Prefix expected in the scheme specific part, followed by the json payload
    private static final String MIME_PREFIX = "//application/json;charset=utf-8,";
    private static final Logger LOG = LogUtil.getLogger(WebUrlActivity.class);
    /**
     * Read once from a string resource when the class loads, and compared against each link's
     * scheme in verifyUri.
     */
    private static final String CUSTOM_SCHEME = ContentApplication.appCtx().getString(R.string.custom_scheme);

    /**
     * Prefilled login values (login.username, login.serverUrl) built in verifyUri and passed to
     * each login request started here.
     */
    private Bundle loginExtras;
    /**
     * The first path segment left after the context root and any link segments are removed; it is
     * one of the TYPE_ constants once processUri succeeds.
     */
    private String type;
    /**
     * Server-side id of the target: the fixed home id, a file or folder id mapped from the GUID
     * segment, or the raw conversation or person segment.
     */
    private String id;
    /**
     * Zero when the link names no message or its segment is not numeric; only values above zero
     * select the message-specific conversation intent.
     */
    private long conversationMessageId;
    /**
     * Built only in onPasscodeVerified from the account id and id, so it stays null until an
     * account for the link's server is in use.
     */
    private ResourceId resourceId;
    /**
     * Set only for file links with more than three segments after the type.
     */
    private String revisionId=null;

    /**
     * Url param
     */
    private String serverUrl;

    /**
     * Public link informations
     */
    private String publicLinkId;
    /**
     * Null until the link has been checked; set to an empty string after a check that succeeds, or
     * to the password returned by the password screen.
     */
    private String publicLinkPassword;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the link is parsed so the password check result can reach
        // onPublicLinkPasswordEvent.
        scopedBus.register(this);

        // A false result covers each parse failure, including the unsupported-url path that first
        // resets type and id to home.
        if (!processUri(getIntent().getData())) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    @Override
    public void onPasscodeVerified() {
        //Nothing to do if url processing already finished the activity
        if(isFinishing()){
            return;
        }
        if (SyncClientManager.isInitialized() && Welvatec.isLoggedIn()) {

            // Only an account whose server matches the link's server is reused without logging in
            // again; isSameServer decides the match.
            final ConnectionProfile account = ServerAccountManager.getLastAccessedAccount();

            if (account.isSameServer(serverUrl)) {
                //We are already logged in with the same account.
                //save DOCS account id for later reference
                accountId = account.getDOCSAccountId();

                //Prepare resourceId
                if(id!=null) {
                    resourceId = new ResourceId(accountId, id);
                }
                //OK to proceed
                if (publicLinkId != null && publicLinkPassword == null) checkForPublicLinkPassword();
                else if(publicLinkId==null&&(TYPE_FOLDER.equals(this.type)||TYPE_FILE.equals(this.type)||TYPE_FILEVIEW.equals(this.type))){
                    // Item links without a public link id still go through the check, with a null
                    // link id, so a missing or forbidden item is reported before any screen opens.
                    checkForPublicLinkPassword();
                }else {
                    // Home, conversation and person links, and public links that already have a
                    // password, open at once.
                    startActivityAndFinish();
                }
                return;
            }
        }

        // Reached when no session is active or the active account is on another server; an exact
        // string match on the connection uri decides whether a stored account belongs to the
        // link's server.
        final List<ConnectionProfile> accounts = AccountProvider.INSTANCE.getAccounts(getContentResolver());
        boolean unknownServer = true;
        for (final ConnectionProfile anotherAccount : accounts) {
            if (anotherAccount.getDOCSConnectionUri().equals(serverUrl)) {
                unknownServer = false;
                break;
            }
        }

        // With no account for that server, the user chooses to create one or to cancel, which
        // closes this activity.
        if (unknownServer) {
            new AlertDialog.Builder(this)
                    .setTitle(serverUrl)
                    .setMessage(R.string.link_no_account)
                    .setPositiveButton(R.string.link_create_account, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The prefilled extras carry the link's server url and user name into
                            // the login screen.
                            GeneralIntentGenerator.invokeLogin(WebUrlActivity.this, true, loginExtras);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            WebUrlActivity.this.finish();
                        }
                    })
                    .show();
        } else {
            // A known server goes straight to login with the same prefilled extras.
            GeneralIntentGenerator.invokeLogin(this, true, loginExtras);
        }
    }

    /**
     * Fills the link fields from the intent data and reports whether the link can be acted on.
     * Example: the segments [documents, link, L1, folder, F1] lose documents, L1 becomes the
     * public link id, [folder, F1] remains, so type is folder and id is mapped from F1.
     */
    private boolean processUri(final Uri uri) {
        LOG.log(Level.WARNING,"[Link]processUri (orcldocs):"+uri.toString());
        try {

            final Uri webUri = verifyUri(uri);

            List<String> segments = webUri.getPathSegments();

            // The first path segment must be "documents". An empty path makes get(0) throw
            // IndexOutOfBoundsException, which is handled below like an unsupported url.
            verifyContextRoot(segments.get(0), webUri.toString());
            segments = segments.subList(1, segments.size());

            LOG.log(Level.WARNING,"[Link]path="+segments);
            //Check if link segment is present and extract the pubic link
            if ("link".equals(segments.get(0)) || "authlink".equals(segments.get(0))) {
                // A link or authlink segment must be followed by the link id; a short path throws
                // IndexOutOfBoundsException and is treated as an unsupported url.
                publicLinkId = segments.get(1);
                segments = segments.subList(2, segments.size());
            }

            type = segments.get(0);
            LOG.log(Level.WARNING,"[Link]type="+type);

            switch (type) {
                case TYPE_HOME:
                    // Home links need no segment after the type; this fixed id names the cloud
                    // home.
                    id = "@cloudHome";
                    break;
                case TYPE_FOLDER:
                    id = IdMapper.idFromFolderGUID(segments.get(1));
                    break;
                case TYPE_FILE:
                case TYPE_FILEVIEW:
                    // For [file, G1, x, R2] the id is mapped from G1 and, since there are more
                    // than three segments, R2 becomes revisionId; the third segment is not read.
                    id = IdMapper.idFromFileGUID(segments.get(1));
                    //revision id to open a specific revision
                    if(segments.size()>3)
                        revisionId = segments.get(3);
                    break;
                case TYPE_CONVERSATION:
                    id = segments.get(1);
                    //Check if conversation message id is present and extract the conversationMessageId
                    if(segments.size()>2) {
                       try {
                           // A non-numeric message segment is ignored and leaves
                           // conversationMessageId at zero.
                           conversationMessageId = Long.parseLong(segments.get(2));
                       }catch (Exception e){
                       }
                    }
                    break;
                case TYPE_PEOPLE:
                    id = segments.get(1);
                    break;
                default:
                    // Unknown types reach the handler below like other malformed urls.
                    throw new IllegalArgumentException("Invalid web url: " + webUri);
            }

            return true;

        } catch (final IllegalArgumentException | IndexOutOfBoundsException e) {
            // Unsupported or malformed urls end here, including a wrong scheme, a missing prefix
            // or a missing url param; the home values are set but false is still returned.
            LOG.log(Level.WARNING,"[Link]Server url is not supported",uri.toString());
            this.type = TYPE_HOME;
            this.id = "@cloudHome";
        } catch (final JSONException e) {
            LOG.log(Level.WARNING,"[Link]Uri json payload is invalid",uri.toString());
            // A payload that is not valid JSON is reported with a toast before the activity
            // finishes.
            showMessageAndFinish(R.string.invalid_url);
        }

        return false;
    }

    /**
     * Checks the outer link and returns the web url from its JSON payload, filling loginExtras and
     * serverUrl on the way, so it must run before anything reads serverUrl. A wrong scheme, a
     * wrong prefix or an empty url raises IllegalArgumentException, and bad JSON raises
     * JSONException; processUri handles both.
     */
    private Uri verifyUri(final Uri uri) throws JSONException, IllegalArgumentException {
        String payload;
        JSONObject json;

        //checking for the required scheme and mimeType
        if (!StringUtils.equals(uri.getScheme(), CUSTOM_SCHEME)) {
            LOG.log(Level.WARNING,"[Link]Uri scheme is invalid", uri.toString());
            throw new IllegalArgumentException("invalid uri");
        }

        payload = uri.getSchemeSpecificPart();
        if (!StringUtils.startsWith(payload, MIME_PREFIX)) {
            LOG.log(Level.WARNING,"[Link]Uri mime prefix is invalid", uri.toString());
            throw new IllegalArgumentException("invalid uri");
        }

        // Everything after the prefix is taken as the JSON object text.
        payload = payload.substring(MIME_PREFIX.length(), payload.length());
        json = new JSONObject(payload);

        loginExtras = new Bundle();

        String loginId = json.optString(LOGIN_ID_PARAM);
        if (loginId != null) {
            loginExtras.putString("login.username", loginId);
        }

        //Resolve and verify serverUrl
        String urlParam = json.optString(URL_PARAM);

        if (StringUtils.isEmpty(urlParam)) {
            LOG.log(Level.WARNING,"[Link]Server url is missing", uri.toString());
            throw new IllegalArgumentException("invalid uri");
        }

        final Uri webUri = Uri.parse(urlParam);
        // Only scheme and authority are kept, so links to different paths on one server share one
        // server url.
        serverUrl = extractServerUrl(webUri);

        loginExtras.putString("login.serverUrl", serverUrl);

        LOG.log(Level.WARNING,"[Link]serverUrl="+serverUrl);

        return webUri;
    }

    private void verifyContextRoot(String root, String url) {
        // Compared case-sensitively; any other first segment rejects the url.
        if (!CONTEXT_ROOT.equals(root))
            throw new IllegalArgumentException("Invalid web url: " + url);
    }

    private String extractServerUrl(final Uri uri) {
        // Joins scheme and authority with "://"; path, query and fragment are dropped, while a
        // port stays because it is part of the authority.
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    private void startActivityAndFinish() {
        LOG.log(Level.WARNING,"[Link]startActivityAndFinish="+type+", "+id);
        // The request context carries the public link id, password and item so the target screen
        // can load the item through the link; non-link targets get none.
        final String accountId = ServerAccountManager.getLastAccessedAccountId();
        final RequestContext requestContext = publicLinkId != null ? new RequestContext(accountId, publicLinkId, publicLinkPassword, resourceId) : null;

        final Intent intent;
        switch (type) {
            case TYPE_HOME:
                intent = ContentApplication.appCtx().getIntentGenerator().buildDocumentsHomeIntent(this);
                break;
            case TYPE_FOLDER:
                intent = ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(this, resourceId, requestContext);
                break;
            case TYPE_FILE:
            case TYPE_FILEVIEW:
                if(this.revisionId!=null) {
                    intent = DocsIntentGenerator.buildRevisionPreviewIntent(this,resourceId,this.revisionId,requestContext,false, null, false,-1);
                }else{
                    intent = DocsIntentGenerator.buildSingleFilePreviewLatestRevisionIntent(this, resourceId, requestContext ,false, null);
                }
                break;
            case TYPE_CONVERSATION:
                // Conversation and person ids come straight from the path, so they must be numeric
                // here.
                long topicId = Long.parseLong(id);
                if(conversationMessageId>0){
                    intent = OSNIntentGenerator.buildIntentForConversationDetail(topicId,null,conversationMessageId,ObjectType.CONVERSATION);
                }else {
                    intent = OSNIntentGenerator.buildIntentForConversationDetail(topicId, ObjectType.CONVERSATION);
                }
                break;
            case TYPE_PEOPLE:
                long userId = Long.parseLong(id);
                intent = OSNIntentGenerator.buildIntentForPersonDetail(userId);
                break;
            default:
                // Not reached for parsed links, since processUri throws on any other type; this
                // returns without finishing.
                return;
        }

        startActivity(intent);
        finish();
    }

    private void showMessageAndFinish(final int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        finish();
    }

    private void checkForPublicLinkPassword() {
        checkForPublicLinkPassword(resourceId, publicLinkId, null);
    }

    /**
     * Runs a PublicLinkPasswordTask for the item and link id.
     */
    public static void checkForPublicLinkPassword(final ResourceId id, String publicLinkId, String eTag) {
        new PublicLinkPasswordTask(id, publicLinkId).execute();
    }

    /**
     * A password error opens the password screen; not found, access denied and other errors each
     * show their own message and finish. On success the password becomes an empty string, the link
     * id is kept only if the returned item has its own public link id, and the item is cached
     * before the target opens.
     */
    @Subscribe
    public void onPublicLinkPasswordEvent(PublicLinkPasswordEvent event){
        if (event.exception != null) {
            if (event.exception instanceof InvalidPasswordForLinkAccessException) {
                startPublicLinkPasswordActivity();
            } else if (event.exception instanceof ResourceNotFoundException) {
                showMessageAndFinish(R.string.link_not_found);
            }else if (event.exception instanceof AccessDeniedException) {
                showMessageAndFinish(R.string.browse_error_no_perms);
            } else {
                showMessageAndFinish(R.string.invalid_url);
            }
        } else {
            publicLinkPassword= "";
            publicLinkId = event.item.getPublicLinkId() != null ? publicLinkId : null;
            ContentApplication.appCtx().getItemCache().put(event.item);
            startActivityAndFinish();
        }
    }

    private void startPublicLinkPasswordActivity() {
        LOG.info("[Link]startPublicLinkPasswordActivity");
        Intent intent = new Intent(this, PublicLinkPasswordActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.PUBLIC_LINK_ID", this.publicLinkId);
        intent.putExtra("oracle.wcc.intent.extra.PUBLIC_LINK_ITEM_ID",this.resourceId);
        // The result comes back in onActivityResult under REQUEST_CODE_PUBLIC_LINK_PASSWORD.
        startActivityForResult(intent, REQUEST_CODE_PUBLIC_LINK_PASSWORD);
    }

    /**
     * A failed, cancelled or offline login ends the activity, and so does a cancelled password
     * screen or one that returns no password extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Result of the login screen
        if (IIntentCode.REQUEST_LOGIN_RESULT == requestCode) {
            LOG.info("[Link]REQUEST_LOGIN_RESULT");
            if ((resultCode != RESULT_OK || data == null)
                    || data.getBooleanExtra("oracle.wcc.intent.extra.OFFLINE_MODE", false)) {
                LOG.info("[Link]Login failed for external link");
                showMessageAndFinish(R.string.login_failed);
                finish();
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PUBLIC_LINK_PASSWORD:
                LOG.info("[Link]REQUEST_CODE_PUBLIC_LINK_PASSWORD");
                // The entered password is stored in publicLinkPassword inside this condition, so a
                // successful result leaves it set.
                if (resultCode != RESULT_OK || (publicLinkPassword = (data != null ? data.getStringExtra("oracle.wcc.intent.extra.PUBLIC_LINK_PASSWORD") : null)) == null) {
                    LOG.info("[Link]Password validation failed");
                    //Close the activity
                    finish();
                    return;
                }
                break;
        }
    }

}
