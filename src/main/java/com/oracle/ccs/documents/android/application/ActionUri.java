/*
 * Represents an action URI of the form type/account/id, optionally followed by version/revision
 * and link/public-link segments. One constructor takes the parts directly; the other parses them
 * from a Uri's path segments, and buildUri writes them back under the content scheme with the
 * app's package name as authority. buildUri appends the revision before the link, the same order
 * the parser expects, so an action with an id round-trips through the two.
 */
package com.oracle.ccs.documents.android.application;

import android.content.ContentResolver;
import android.net.Uri;

import com.oracle.ccs.documents.android.ContentApplication;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * URIs for user actions
 */
public final class ActionUri {

    public static final String TYPE_ACCOUNT = "account";

    public static final String TYPE_FILE = "fileview";

    public static final String TYPE_FOLDER = "folder";

    // Public link URL path segment
    public static final String URI_PUBLIC_LINK_PATH_SEGMENT = "link";

    // File version URL path segment
    private static final String URI_VERSION_PATH_SEGMENT = "version";

    public final String type;

    public final String accountId;

    public final String id;

    public final String revisionId;

    public final String publicLinkId;

    /**
     * Note the parameter order: publicLinkId comes before revisionId.
     */
    public ActionUri(String type, String accountId, String id, String publicLinkId, String revisionId) {
        this.type = type;
        this.accountId = accountId;
        this.id = id;
        this.publicLinkId = publicLinkId;
        this.revisionId = revisionId;
    }

    public ActionUri(Uri uri) {

        // <type>/<account_id>/<id>/link/<public_linkid>
        // Or
        // <type>/<account_id>/<id>/version/<version_id>/link/<public_linkid>

        List<String> pathSegments = uri.getPathSegments();

        // An empty path has no type and is rejected; any missing account or id segment just leaves
        // that field null.
        if (pathSegments.size() < 1) {
            throw new IllegalArgumentException("Invalid action url");
        }

        type = pathSegments.get(0);

        accountId = (pathSegments.size() > 1) ? pathSegments.get(1) : null;

        id = (pathSegments.size() > 2) ? pathSegments.get(2) : null;

        // A fourth segment is only read when a fifth exists, so folder/a1/f9/link (four segments)
        // parses with no link and no error.
        if (pathSegments.size() > 4) {
            // Case 1: Public link
            if (StringUtils.equals(pathSegments.get(3), URI_PUBLIC_LINK_PATH_SEGMENT)) {
                publicLinkId = pathSegments.get(4);
                revisionId = null;
            }
            // Case 2: File revision
            else if (StringUtils.equals(pathSegments.get(3), URI_VERSION_PATH_SEGMENT)) {
                // For fileview/a1/f9/version/r2/link/p7 (seven segments), revisionId is r2 and the
                // check below sets publicLinkId to p7.
                revisionId = pathSegments.get(4);

                // With exactly six segments, a trailing sixth segment is ignored and publicLinkId
                // stays null.
                if (pathSegments.size() > 6) {
                    // Public link of this file revision?
                    if (StringUtils.equals(pathSegments.get(5), URI_PUBLIC_LINK_PATH_SEGMENT)) {
                        publicLinkId = pathSegments.get(6);
                    } else {
                        throw new IllegalArgumentException("Invalid action url: invalid 6th path,  " + uri.toString());
                    }
                } else {
                    publicLinkId = null;
                }
            } else {
                // Any fourth segment other than link or version makes the whole URI invalid.
                throw new IllegalArgumentException("Invalid action url: invalid 4th path, " + uri);
            }
        } else {
            publicLinkId = null;
            revisionId = null;
        }
    }

    /**
     * Overload for actions without a file revision.
     */
    public static Uri buildUri(String type, String accountId, String itemId, String publicLinkId) {
        return buildUri(type, accountId, itemId, publicLinkId, null);
    }

    public static Uri buildUri(String type, String accountId, String itemId, String publicLinkId, String revisionId) {
        return new ActionUri(type, accountId, itemId, publicLinkId, revisionId).buildUri();
    }

    public static Uri buildAccountUri(String accountId) {
        return new ActionUri(TYPE_ACCOUNT, accountId, null, null, null).buildUri();
    }

    /**
     * Builds the content uri for this action
     * 
     * @return Built uri
     */
    public Uri buildUri() {
        String authority = ContentApplication.appCtx().getPackageName();
        Uri.Builder builder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority);

        builder.appendPath(type).appendPath(accountId);
        // The id is skipped when null; the parser, however, always reads the version and link
        // markers from index 3, so revision and link segments only parse back correctly when an id
        // is present.
        if (id != null) {
            builder.appendPath(id);
        }
        // Append revision
        if (revisionId != null) {
            builder.appendPath(URI_VERSION_PATH_SEGMENT).appendPath(revisionId);
        }
        // Append public link
        if (publicLinkId != null) {
            builder.appendPath(URI_PUBLIC_LINK_PATH_SEGMENT).appendPath(publicLinkId);
        }
        return builder.build();
    }
}
