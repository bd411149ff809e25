/*
 * Talks to the content server's notification services: it reports whether a notification server is
 * set up, opens a client connection for a device, and fetches access tokens. Around those calls it
 * handles the anchor query parameter of a poll URL, a 20-character value made of a UTC timestamp
 * to the second followed by six zeros. A new connection whose link carries the fixed epoch anchor
 * is moved forward to five minutes before now. isAnchorTooOld compares an anchor with the
 * push-notification retention window read from the sync client's server info.
 */
package oracle.webcenter.sync.impl;

import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.NotificationService;
import oracle.webcenter.sync.data.NotificationAccessToken;
import oracle.webcenter.sync.data.NotificationConnection;
import oracle.webcenter.sync.data.NotificationServerInfo;

import org.apache.commons.lang3.StringUtils;

public final class NotificationServiceImpl extends BaseService implements NotificationService {
    /**
     * Keys of the server's local data that this class reads, spelled exactly as the server returns
     * them.
     */
    private static final String IsNotificationInitSuccess = "IsNotificationInitSuccess";
    private static final String IsNotificationServerConfigured = "IsNotificationServerConfigured";
    private static final String accessToken = "accessToken";
    private static final String dNotificationConnectionId = "dNotificationConnectionId";
    private static final String dNotificationPollResultLink = "dNotificationPollResultLink";
    private static final String waitTimeBeforePolling = "waitTimeBeforePolling";

    /**
     * Sets how far before the current time a fast-forwarded epoch anchor is placed: 300 seconds,
     * so five minutes.
     */
    private static final int ANCHOR_CREATION_THRESHOLD_SECONDS = 300;
    
    public NotificationServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }
    
    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.NotificationService#getNotificationServerInfo()
     */
    @Override
    public NotificationServerInfo getNotificationServerInfo() {
        try {
            IdcRequestBuilder ridcRequest = idcGET("GET_NOTIFICATION_SERVER_INFO");
            DataBinder ridcResponse = ridcRequest.executeSimple();
            DataObject dataObject = ridcResponse.getLocalData();
            // When the flags are absent, the server is treated as configured but not initialized.
            boolean isNotificationServerConfigured = dataObject.getBoolean(IsNotificationServerConfigured, true);
            boolean isNotificationInitSuccess = dataObject.getBoolean(IsNotificationInitSuccess, false);
            return new NotificationServerInfo(isNotificationServerConfigured, isNotificationInitSuccess);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error get the notification server information", e);
        }
    }

    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.NotificationService#createClientConnection(java.lang.String)
     */
    @Override
    public NotificationConnection createClientConnection(String deviceGUID) {
        try {
            IdcRequestBuilder request = idcPOST("CREATE_NOTIFICATION_CLIENT_CONNECTION");
            request.param("dDeviceGUID", deviceGUID);
            DataBinder ridcResponse = request.executeSimple();
            DataObject dataObject = ridcResponse.getLocalData();
            String pollResultLink = dataObject.get(dNotificationPollResultLink);
            // Rewritten before the connection is built, so a link carrying the fixed epoch anchor
            // is handed out starting five minutes before now instead.
            pollResultLink = fastForwardEpochAnchor(pollResultLink);
            
            return new NotificationConnection(dataObject.get(dNotificationConnectionId),
                pollResultLink,
                dataObject.getInteger(waitTimeBeforePolling));
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating notification client connection", e);
        }
    }

    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.NotificationService#getNotificationAccessToken(java.lang.String)
     */
    @Override
    public String getNotificationAccessToken(String deviceGUID) {
        try {
            IdcRequestBuilder request = idcPOST("GET_NOTIFICATION_ACCESS_TOKEN");
            request.param("dDeviceGUID", deviceGUID);
            DataBinder ridcResponse = request.executeSimple();
            DataObject dataObject = ridcResponse.getLocalData();
            return dataObject.get(accessToken);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating notification access token", e);
        }
    }
    
    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.NotificationService#getNotificationAccessTokenInfo(java.lang.String)
     */
    @Override
    public NotificationAccessToken getNotificationAccessTokenInfo(String deviceGUID) {
        try {
            IdcRequestBuilder request = idcPOST("GET_NOTIFICATION_ACCESS_TOKEN");
            request.param("dDeviceGUID", deviceGUID);
            DataBinder ridcResponse = request.executeSimple();
            DataObject dataObject = ridcResponse.getLocalData();
            // Makes the same server call as getNotificationAccessToken, but also returns the poll
            // result link alongside the token.
            return new NotificationAccessToken(dataObject.get(accessToken), dataObject.get(dNotificationPollResultLink)) ;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating notification access token", e);
        }
    }

    @Override
    public boolean isAnchorTooOld(URI anchor, Date requestDate) {
        // A URI without an anchor parameter yields null, which the String overload treats as not
        // too old.
        return isAnchorTooOld(getAnchor(anchor), requestDate);
    }
    
    public boolean isAnchorTooOld(String anchor, Date requestDate) {
        String strAnchor = StringUtils.trimToNull(anchor);
        if (strAnchor == null) {
            // an empty anchor is never too old
            return false;
        }
        
        // The retention period comes from the sync client's server info, not from this request.
        Integer pushNotificationsRetentionDays = syncClient.getServerInfo().getPushNotificationsRetentionDays();
        if (pushNotificationsRetentionDays == null) {
            // don't know anything about retention - assume not old
            return false;
        }
        
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        TimeZone tz= TimeZone.getTimeZone("UTC");
        format.setTimeZone(tz);

        // The cutoff is requestDate minus the retention days, in UTC. With 7 retention days the
        // cutoff is exactly seven days before requestDate, and only an anchor strictly earlier
        // than that is too old.
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(requestDate);        
        calendar.add(Calendar.DATE, -pushNotificationsRetentionDays);
        
        try {
            // Only the leading 14 digits (the yyyyMMddHHmmss part) are parsed; the six trailing
            // digits that createAnchor appends are ignored.
            Date dt = format.parse(strAnchor.substring(0, 14));
            return dt.before(calendar.getTime());
        } catch (ParseException e) {
            // don't know how to handle this. just pretend this is OK
            return false;
        }
    }

    @Override
    public URI replaceAnchor(URI uri, Date toWhen) {
        String newAnchor = createAnchor(toWhen);
        // The pattern needs a '&' after the digits, so only an anchor followed by another query
        // parameter is rewritten. Every such occurrence is replaced, and a URI with no match comes
        // back unchanged.
        return URI.create(uri.toASCIIString().replaceAll("anchor=[0-9]*&", "anchor=" + newAnchor + "&"));
    }
    
    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.NotificationService#createAnchor(java.util.Date)
     */
    @Override
    public String createAnchor(Date when) {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        format.setTimeZone( TimeZone.getTimeZone("UTC") );

        // Six zeros pad the 14-digit UTC timestamp to the 20-character anchor form that
        // isEpochAnchor and isAnchorTooOld work with.
        return format.format(when) + "000000";
    }

    public boolean isEpochAnchor(String anchor) {
        return "20210801000000000000".equals(anchor);
    }
    
    /* (non-Javadoc)
     * @see oracle.webcenter.sync.client.NotificationService#getAnchor(java.net.URI)
     */
    @Override
    public String getAnchor(URI uri) {
        // Returns null when the query has no anchor key or the key has no value.
        return getQueryMap(uri).get("anchor");
    }
    
    private String fastForwardEpochAnchor(String url) {
        URI uri = URI.create(url);
        String anchor = getAnchor(uri);
        
        // A missing anchor gives null here, which never equals the epoch value, so such URLs also
        // pass through untouched.
        if (!isEpochAnchor(anchor)) {
            // leave the connection URL alone
            return url;
        }
        
        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone(ZoneOffset.UTC) );
        calendar.add(Calendar.SECOND, -ANCHOR_CREATION_THRESHOLD_SECONDS);
        
        URI newUri = replaceAnchor(uri, calendar.getTime());

        return newUri.toASCIIString();
    }
    
    /**
     * Splits the decoded query on '&' and then '='. A key with no value maps to null, a repeated
     * key keeps its last value, and text after a second '=' in a pair is dropped. An empty map is
     * returned when there is no query.
     */
    private static Map<String, String> getQueryMap(URI uri) {
        String queryString = uri.getQuery();
        Map<String, String> map = new HashMap<>();
        if (queryString == null) {
            return map;
        }
        String[] pairs = queryString.split("&");
        for (String pair : pairs) {
            String[] lst = pair.split("=");
            map.put(lst[0], lst.length > 1 ? lst[1] : null);
        }
        return map;
    }
}
