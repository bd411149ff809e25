/*
 * Builds one invite from names, a country code and an email, and sends it through the current
 * account's content management client. The request runs off the main thread. Its response is
 * turned into exactly one callback on the main thread, and an error goes to onException. When
 * there is no account profile, only a warning is logged and the callback is never called.
 */
package com.oracle.ccs.documents.android.users;

import com.oracle.ccs.documents.android.session.oauth2.service.Logger;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.user.Invite;
import oracle.cloud.mobile.cec.sdk.management.model.user.InviteUsersPostBody;
import oracle.cloud.mobile.cec.sdk.management.model.user.InviteUsersResponse;
import oracle.cloud.mobile.cec.sdk.management.model.user.UserData;
import oracle.cloud.mobile.cec.sdk.management.request.user.InviteUsersRequest;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

/***
 * inviteUsers sdk call
 *
 */
public class InviteUserTask {
    public InviteUserTask(TaskCallback callback ) {
        this.callback = callback;
    }

    public interface TaskCallback {
        void onException(Throwable error);
        void onAcceptedUser( InviteAcceptReason reason );
        void onRejectedUser( InviteRejectReason rejectReason );
    }

    /**
     * The receiver of results, set once in the constructor; InviteUserActivity passes itself here.
     */
    final TaskCallback callback;

    public void makeAsyncCall(String firstName, String lastName, String country, String email) {
        ConnectionProfile cp = CloudDocumentsApplication.getCurrentAccountProfile();
        if (cp != null) {
            ContentManagementClient clientSdk = cp.getContentManagementClient();
            Invite invite = new Invite()
                    .setFirstName(firstName)
                    .setLastName(lastName)
                    .setCountry(country)
                    .setEmailAndName(email);
            InviteUsersPostBody postBody = new InviteUsersPostBody();
            postBody.setInvite(invite);
            // The request object drives the Single. The network work runs on the io scheduler, and
            // results are delivered on the Android main thread so callbacks can touch views.
            Single.create(new InviteUsersRequest(clientSdk, postBody))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleResponse, callback::onException);
        } else {
            Logger.warn( "No user profile available for invite users?" );
        }
    }

    /**
     * The checks run in a fixed order and the first match wins. For example, a response that has
     * both invited and rejected users is reported as NewInvitePending.
     */
    public void handleResponse(InviteUsersResponse response) {
        if (response.hasInvitedUsers()) {
            callback.onAcceptedUser(InviteAcceptReason.NewInvitePending);
        } else if (response.hasAvailableInvites()) {
            callback.onAcceptedUser(InviteAcceptReason.ExistingInvitePending);
        } else if (response.hasAvailableUsers()) {
            callback.onAcceptedUser(InviteAcceptReason.InviteCompleted);
        } else if (response.hasRejectedUsers()) {
            // Only the first rejected user decides the reason, since the invite holds just one
            // person.
            UserData user = response.getRejectedUsers().get(0);
            InviteRejectReason reason = getRejectReason(user);
            callback.onRejectedUser(reason);
        } else {
            Logger.warn( "No values returned from inviteUsers" );
            // An empty response still produces a reply, so the screen always gets an answer.
            callback.onRejectedUser( InviteRejectReason.Unknown );
        }
    }

    public InviteRejectReason getRejectReason(UserData user) {
        // Maps the rejected user's message ID to an InviteRejectReason.
        return InviteRejectReason.getByMessageId(user.getMessageID());
    }
}
