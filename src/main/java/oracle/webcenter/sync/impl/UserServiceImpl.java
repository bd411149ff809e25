/*
 * Answers user queries for the sync client: who the current user is, looking users up by email,
 * building the full profile with quota, trash and tenant settings, and uploading or downloading
 * avatars. The current-user calls read the server info held by syncClient. The other calls send
 * GET_USER_INFO, GET_USER_INFO_BY_EMAIL, UPDATE_AVATAR or GET_USER_AVATAR requests built with
 * idcGET or idcPOST. Responses are read through IdcDataObjectWrapper from the USER_INFO and
 * USER_TENANT_CONFIG result sets, field keys come from UserFields, and IdcClientException is
 * turned into SyncException by exceptionMapper.
 */
package oracle.webcenter.sync.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.UserService;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.TenantConfig;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.data.UserInfo;
import oracle.webcenter.sync.exception.NotModifiedException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.rest.HttpDateConverter;

import org.apache.commons.lang3.StringUtils;

public class UserServiceImpl extends BaseService implements UserService
{
   /**
    * Used only by getAvatar, to turn the raw service response into a FileContent.
    */
   private final ItemsServiceImpl documentManager;

   public UserServiceImpl(SyncClientImpl syncClient)
   {
      super(syncClient);
      this.documentManager = syncClient.getItemsService();
   }

   /**
    * Id of the signed-in user, which getAvatar falls back to when no user id is given.
    */
   public String getUserId() throws SyncException
   {
      return syncClient.getServerInfo().getCurrentUser().getId();
   }

   @Override
   public boolean isCurrentUser(User user)
   {
      // A null user is never the current user; for any other user, equality with the server info's
      // current user decides.
      if (user==null){
         return false;
      }
      return user.equals(syncClient.getServerInfo().getCurrentUser());
   }
   
   @Override
   public User getCurrentUser()
   {
      return syncClient.getServerInfo().getCurrentUser();
   }

   @Override
   public String getLoginNameByEmail(String email)
   {
      try
      {
         // Unlike getUserByEmail, this lookup adds the public-link parameter and does not return
         // early on a null email.
         IdcRequestBuilder builder = idcGET("GET_USER_INFO_BY_EMAIL").param(UserFields.dEmail, email);
         addPublicLinkParam(builder);
         DataBinder userData = builder.executeSimple();
         IdcDataObjectWrapper user = new IdcDataObjectWrapper(userData, "USER_INFO");
         return user.getString(UserFields.dLoginName);
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error getting the user information", e);
      }
   }
   
   @Override
   public User getUserByEmail(String email)
   {
      // A null email returns null without contacting the server.
      if (email == null)
      {
         return null;
      }
      try
      {
         IdcRequestBuilder builder = idcGET("GET_USER_INFO_BY_EMAIL").param(UserFields.dEmail, email);
         DataBinder userData = builder.executeSimple();
         IdcDataObjectWrapper user = new IdcDataObjectWrapper(userData, "USER_INFO");
         String name = user.getString(UserFields.dName);
         String fullName = user.getString(UserFields.dFullName);
         String emailFromServer = user.getString(UserFields.dEmail);
         // The login name is kept only when the server supports MEMBERS_BY_LOGIN_NAME; otherwise
         // the User gets null.
         String login = syncClient.getServerInfo().supports(Feature.MEMBERS_BY_LOGIN_NAME) ? user.getString(UserFields.dLoginName) : null;
         // An empty dName is treated as no match, so null is returned instead of a User.
         if (StringUtils.isEmpty(name))
         {
            return null;
         }
         else
         {
            return new User(syncClient.getServerAccountId(), name, fullName, emailFromServer,login);
         }
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error getting the user information", e);
      }
   }
   
   @Override
   public UserInfo getCurrentUserProfile()
   {
      try
      {
         DataBinder payload = idcGET("GET_USER_INFO").executeSimple();
         IdcDataObjectWrapper user = new IdcDataObjectWrapper(payload, "USER_INFO");
         String name = user.getString(UserFields.dName);
         String fullName = user.getString(UserFields.dFullName);
         String email = user.getString(UserFields.dEmail);
         String login = user.getString(UserFields.dLoginName);
         if (StringUtils.isEmpty(name))
         {
            return null;
         }
         else
         {
            // The display name falls back in two steps: an empty full name takes the login name,
            // and if that is null the plain dName is used, so a fullName of "" with a null login
            // gives name.
            if(StringUtils.isEmpty(fullName)){
              fullName = login;
            }
            String aliasOrFullName = fullName != null ? fullName : name;
            long userTrashExpiration = user.getLong(UserFields.dUserTrashExpiration);
            long dUserFlags = user.getLong(UserFields.dUserFlags);
            // Negative flags allow public links outright; otherwise the bit with value 2 must be
            // set, so 6 (110) & 2 = 2 allows them and 4 (100) & 2 = 0 denies them.
            boolean allowedPublicLinks = dUserFlags < 0 || (dUserFlags & allowPublicLinksFlag) > 0;
            DataObject localData = payload.getLocalData();
            // Quota, used quota and trash size are read from the binder's local data, not from the
            // USER_INFO row.
            long quota = IdcUtils.getLong(localData, UserFields.dUserQuota);
            long quotaUsed = IdcUtils.getLong(localData, UserFields.dUserQuotaUsed);
            long trashSize = IdcUtils.getLong(localData, "dUserTrashSize");

            UserInfo info = new UserInfo(name, aliasOrFullName, quota, quotaUsed, trashSize, userTrashExpiration, allowedPublicLinks);
            info.setSource(syncClient);
            if (StringUtils.isNotEmpty(email))
               info.setEmail(email);
            if (syncClient.getServerInfo().supports(Feature.MEMBERS_BY_LOGIN_NAME) && StringUtils.isNotEmpty(login))
               info.setLoginName(login);
            info.setUserRoles(user.getString(UserFields.dUserRoles));
            // The wrapper is reused for the USER_TENANT_CONFIG result set, and every read below
            // comes from that set.
            user = new IdcDataObjectWrapper(payload, "USER_TENANT_CONFIG");
            String dMaxPublicLinkRoleName = user.getString("dMaxPublicLinkRoleName");
            // A blank or missing role name leaves the maximum link role null instead of calling
            // LinkRole.parse.
            LinkRole dMaxPublicLinkRole = StringUtils.stripToNull(dMaxPublicLinkRoleName) != null ? LinkRole.parse(dMaxPublicLinkRoleName) : null;
            boolean allowPublicLinks = user.getBoolean("AllowPublicLinks", true);
            // The extension blacklist is split on commas by commons-lang3, so "exe,,bat" gives
            // [exe, bat] and a null value gives a null array; AllowPublicLinks is read with true
            // as its default.
            TenantConfig config = new TenantConfig(user.getLong("dMaxFileSize"), StringUtils.split(user.getString("dExtensionBlackList"), ','), dMaxPublicLinkRole, allowPublicLinks);
            info.setTenantConfig(config);
            return info;
         }
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error getting the user information", e);
      }
   }

   @Override
   public void setAvatar(java.io.File inputFile) throws FileNotFoundException
   {
      try
      {
         IdcRequestBuilder builder = idcPOST("UPDATE_AVATAR");
         // The try-with-resources block closes the file content after the upload, whether or not
         // the request fails.
         try (FileContent fileContent = new FileContent(inputFile))
         {
            builder.param("avatarPath", fileContent);
            builder.executeSimple();
         }
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error setting avatar for user", e);
      }

   }

   @Override
   public FileContent getAvatar(String userId, Calendar ifModifiedSince) throws NotModifiedException
   {
      // A null userId means the signed-in user's avatar.
      if (userId == null)
         userId = getUserId();
      try
      {
         IdcRequestBuilder builder = idcGET("GET_USER_AVATAR").param("AvatarForUser", userId);
         // If-Modified-Since is sent only when a date is given, formatted by HttpDateConverter as
         // an HTTP date string.
         if (ifModifiedSince != null)
         {
            String sinceString = HttpDateConverter.convertCalendarToString(ifModifiedSince);
            builder.header("If-Modified-Since", sinceString);
         }
         // Calling execute rather than executeSimple keeps the full ServiceResponse, which
         // createFileContent turns into the returned content.
         ServiceResponse serviceResponse = builder.execute();
         return documentManager.createFileContent(serviceResponse, userId);
      }
      catch (IdcClientException e)
      {
         throw exceptionMapper.createSyncException("Error getting avatar for user {0}", e, userId);
      }

   }

   /**
    * Bit mask tested against dUserFlags in getCurrentUserProfile.
    */
   private static final int allowPublicLinksFlag = 2;

}
