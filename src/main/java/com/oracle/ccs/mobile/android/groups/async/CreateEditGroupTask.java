/*
 * Creates a group or edits an existing one in the background, then returns the server's view of
 * that group. doInBackground reads the request bundle: a positive group id selects editing, where
 * only the flagged changes are sent; otherwise a public open group is created and then given its
 * description and image. The picked image uri is stored in m_uri for uploadGroupImage. The
 * resulting group is stored in m_group, which getCallbackExtras turns into the callback bundle.
 */
package com.oracle.ccs.mobile.android.groups.async;

import android.net.Uri;
import android.os.Bundle;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.groups.GroupDetailsActivity;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.util.UriType;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.ccs.mobile.util.UploadUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.group.enums.XGroupType;
import welvatec.common.modules.group.infos.XGroupCreateInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.core.api.XAPI;
import welvatec.core.http.XHTTPHeader;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XUpdater;

public class CreateEditGroupTask extends AsyncCallbackTask<Bundle, Void, XGroupInfo> {

	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
	private Uri m_uri;
	/**
	 * Result of doInBackground. It stays null when createGroup returns null, or when an exception
	 * is thrown before it is assigned; getCallbackExtras then returns an empty bundle.
	 */
	private XGroupInfo m_group = null;

	public CreateEditGroupTask(final IAsyncTaskCallback callback) {
		super(callback, R.id.osn_callback_id_asynctask_group_create_edit);
	}

	public static void log(String message) {
		GroupDetailsActivity.log(message);
	}

	@Override
	protected XGroupInfo doInBackground(Bundle... params) {
		Bundle bundle = params[0];

		// Collect parameters
		long groupid = bundle.getLong("osn.intent.group.id", 0);
		String groupName = bundle.getString("osn.intent.group.name");
		String groupDescription = bundle.getString("osn.intent.group.description");
		// Kept in a field because uploadGroupImage reads it; it is null when no image was picked.
		m_uri = bundle.getParcelable("osn.intent.image.uri"); // uri of the photo if one was chosen (eg. camera, best image, photo picker)

		boolean isGroupNameChanged = bundle.getBoolean("osn.intent.group.name.changed", false);
		boolean isGroupDescriptionChanged = bundle.getBoolean("osn.intent.group.description.changed", false);
		boolean isGroupImageChanged = bundle.getBoolean("osn.intent.group.image.changed", false);
		boolean isClearImage = bundle.getBoolean("osn.intent.image.cleared", false);

		try {
			XAPI api = Welvatec.getAPI();

			// An id of 0, which is also the default when the key is absent, means the group does
			// not exist yet.
			if (groupid > 0) { // By now, if group existed it should have groupid > 0

				XObjectID groupId = XObjectID.valueOf(groupid);

				// Only continue action if something has changed
				if (isGroupNameChanged) {
					api.call(XGroupModule.Server.class).setGroupName(groupId, groupName);
				}

				if (isGroupDescriptionChanged) {
					updateGroup(groupDescription, api, groupId);
				}

				// An upload takes precedence over a clear. With the image-changed flag set and a
				// uri present, the image is uploaded and the clear flag is ignored. With the flag
				// set but no uri, a set clear flag still deletes the picture.
				if (isGroupImageChanged && m_uri != null) {
					uploadGroupImage(api, groupId);
				} else if (isClearImage) {
					clearGroupImage(api, groupId);
				}

				// Fetched after the updates so the result reflects the new state. uploadGroupImage
				// catches its own failures, so a failed upload does not skip this fetch.
				m_group = api.call(XGroupModule.Server.class).getGroup(groupId);

			} else { // This is a new group so create it

				// When we create group there can be no group id, so create this group an then add a profile (description and/or image)
				log("create group - API call!");
				XGroupCreateInfo createInfo = new XGroupCreateInfo();
				createInfo.GroupType = XGroupType.PUBLIC_OPEN;
				createInfo.Name = groupName;
				// Only the name is sent at creation. The description and image need the new
				// group's id, so they follow as separate calls.
				m_group = api.call(XGroupModule.Server.class).createGroup(createInfo);
				log("group result = " + m_group);

				if (m_group != null) {
					// A null or blank description is not sent for a new group.
					if (StringUtil.isNotBlank(groupDescription)) {
						updateGroup(groupDescription, api, m_group.ID);
					}

					if (m_uri != null) {
						uploadGroupImage(api, m_group.ID);

					}
				}
			}
		} catch (Exception e) {
			// Just log the exception
			s_logger.log(Level.SEVERE, "Unable to create or edit group", e); //$NON-NLS-1$

		}
		// In the create path, a failure after createGroup still returns the created group, because
		// m_group was assigned first.
		return m_group;
	}

	@Override
	protected Bundle getCallbackExtras() {
		log("getCallbackExtras");
		Bundle bundle = new Bundle();
		if (m_group == null) {
			log("m_group is null!!!");
		} else {
			// Keys mirror the input bundle keys. The wall id is returned as the conversation id,
			// and the group is reported as not a subgroup.
			bundle.putLong("osn.intent.group.id", m_group.ID.toLong());
			bundle.putString("osn.intent.group.name", m_group.Name);
			bundle.putString("osn.intent.group.description", m_group.GroupDescription);
			bundle.putLong("osn.intent.conversation.id", m_group.WallID.toLong());
			bundle.putBoolean("osn.intent.group.is.subgroup", false);
		}

		return bundle;
	}

	private void uploadGroupImage(XAPI api, XObjectID groupId) {
		log("uploadGroupImage, uri=" + m_uri + ": id=" + groupId.toLong());

		try {
			Map<String, String> mDisplayParams = new HashMap<String, String>();
			mDisplayParams.put("ReturnStatusInBody", "json");

			UriType uriType = UriType.getUriType(m_uri);
			String fileName = uriType.getDisplayName();
			RequestBody requestBody = UploadUtil.buildRequestBody(mDisplayParams, fileName, m_uri);
			String path = UploadUtil.getUploadServletPath("GroupPictureUploadApi", groupId.toLong());
			List<XHTTPHeader> apiHeaders = Welvatec.getAPI().getHeaders();
			// Chunked transfer encoding is added to the API's own headers for this upload request.
			apiHeaders.add(new XHTTPHeader("Transfer-Encoding", "chunked"));
			Request request = api.getSession().getRequest(path, requestBody, apiHeaders);
			// Runs synchronously on the background thread. Only the status code is used, and the
			// response is closed before the code is checked.
			Response response = api.getSession().getOkHttpClient().newCall(request).execute();

			int responseCode = response.code();
			response.close();
			// Any status other than 200 counts as a failure; toastError only writes a log line.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				toastError();
			}
		} catch (Exception e) {
			s_logger.log(Level.WARNING, "[groups]" + e.getMessage(), e);
			toastError();
		}
	}

	private void toastError() {
		log("Error uploading group photo");
	}

	private void clearGroupImage(XAPI api, XObjectID groupId) {
		api.call(XGroupModule.Server.class).deleteProfilePictureForGroup(groupId);
	}

	/**
	 * Sends only the Description field, through an updater passed to updateProfile.
	 */
	private void updateGroup(String groupDescription, XAPI api, XObjectID groupId) {
		log("updateGroup");
		XUpdater updaters = new XUpdater();
		updaters.put("Description", groupDescription);
		api.call(XGroupModule.Server.class).updateProfile(groupId, updaters);
	}

}
