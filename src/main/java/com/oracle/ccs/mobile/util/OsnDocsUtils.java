/*
 * Converts between the content server's version records and the sync client's File and Folder
 * items in both directions, and builds thumbnails and display names from them. Incoming
 * XVersionInfo records become File objects, or any Item when they are XContentServerVersionInfo.
 * Each is stamped with the server account of the last accessed account. Outgoing items are
 * flattened back into XContentServerVersionInfo or wrapped in XDocumentSearchResultInfo. The
 * hasThumbnail flag set during conversion is what later lets getThumbnailFromContentServer request
 * a real thumbnail instead of the file-type icon.
 */
package com.oracle.ccs.mobile.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.documents.android.util.SVGUtils;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.search.XDocumentSearchResultInfo;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.document.infos.XContentServerVersionInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.core.id.XObjectID;

public final class OsnDocsUtils {

  public static final String FILE_PREFIX = "oracle.documents.cloud.service.internal.file";
  public static final String FOLDER_PREFIX = "oracle.documents.cloud.service.internal.folder";

  public static final String SITE_PREFIX = "fFolderGUID";
  public static final String DIGITAL_ASSET_TYPE = "DIGITAL_ASSET";
  public static final String CONTENT_ITEM_TYPE = "CONTENT_ITEM";
  public static final String SITE_TYPE = "SITE";

  /**
   * Strips a leading "fFolderGUID:" or "fFileGUID:" tag, so "fFileGUID:AB12" gives "AB12". Any
   * other string, including one already bare, comes back unchanged, and a null id throws
   * NullPointerException.
   */
  public static final String getDocsGUIDFromDocsId(String docsId) {
    if(docsId.startsWith(SITE_PREFIX + ":")) {
      return docsId.substring(SITE_PREFIX.length() + 1);
    }
    else if(docsId.startsWith("fFileGUID:")) {
      return docsId.substring("fFileGUID:".length());
    }
    else {
      return docsId;
    }
  }

  /**
   * Content-server records take the fuller path through createItemFromXContentServerVersionInfo;
   * other records supply only the GUID, the title and the version string.
   */
  public static File getFileFromXVersionInfo(XVersionInfo version) {
    if(version instanceof XContentServerVersionInfo) {
      return (File)createItemFromXContentServerVersionInfo((XContentServerVersionInfo)version);
    }

    String contentServerDocumentGUID = version.ContentServerDocumentGUID;
    String docTitle = version.Name;
    String versionNumber = version.ContentServerDocumentVersion;

    // The account comes from whichever account was last accessed, not from the record, so the
    // result depends on that session state at call time.
    String accountId = SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId())
            .getServerAccountId();
    String fileId = IdMapper.idFromFileGUID(contentServerDocumentGUID);
    String extension = FileType.parseFileExtension(docTitle);

    File file = new File(accountId, fileId);
    file.setName(docTitle);
    file.setRevisionId(versionNumber);
    file.setRevisionLabel(versionNumber);
    file.setExtension(extension);

    FileType fileType = FileType.getTypeForExtension(extension);
    // Only image files get hasThumbnail, and only when both id and revision are non-blank;
    // getThumbnailFromContentServer checks this flag before requesting a download.
    if (fileType.equals(FileType.IMAGE)) {
      if ((StringUtils.stripToNull(file.getId()) != null) &&
          (StringUtils.stripToNull(file.getRevisionId()) != null)) {
        file.setHasThumbnail(true); // ui/image downloader relies on this for setting up the request context
      }
    }

    return file;
  }

  /**
   * Maps the record onto a File when its type is CONTENT_FILE and onto a Folder for every other
   * type, then fills the name, parent, owner, modifier and both timestamps on the common Item.
   */
  public static Item createItemFromXContentServerVersionInfo(
          XContentServerVersionInfo itemInfo) {
    ObjectType type = ObjectType.findTypeById(itemInfo.ObjectType);
    String accountId =
            SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId()).getServerAccountId();
    Item item = null;
    String id;
    if (type == ObjectType.CONTENT_FILE) {
      File file = null;
      // Values that IdMapper.isFileId accepts are used as they are; any other value is converted
      // with idFromFileGUID.
      if(IdMapper.isFileId(itemInfo.ItemGUID)) {
        id = itemInfo.ItemGUID;
      }
      else {
        id = IdMapper.idFromFileGUID(itemInfo.ItemGUID);
      }
      file = new File(accountId, id);
      // VersionNumber is numeric here, so 3 becomes "3" for both the revision id and the label.
      file.setRevisionId(String.valueOf(itemInfo.VersionNumber));
      file.setRevisionLabel(String.valueOf(itemInfo.VersionNumber));
      file.setExtension(itemInfo.DocumentExtension);

      FileType fileType = FileType.getTypeForExtension(file.getExtension());
      if (fileType.equals(FileType.IMAGE)) {
        if ((StringUtils.stripToNull(file.getId()) != null) &&
            (StringUtils.stripToNull(file.getRevisionId()) != null)) {
          file.setHasThumbnail(true); // ui/image downloader relies on this for setting up the request context
        }
      }

      item = file;
    }
    else {
      if(IdMapper.isFileId(itemInfo.ItemGUID)) {
        id = itemInfo.ItemGUID;
      }
      else {
        id = IdMapper.idFromFileGUID(itemInfo.ItemGUID);
      }
      Folder folder = new Folder(accountId, id);
      item = folder;
    }
    item.setName(itemInfo.Name);

    // The parent follows the same pattern, using the folder variants of IdMapper.
    if(IdMapper.isFolderId(itemInfo.ParentGUID)) {
      item.setParentId(itemInfo.ParentGUID);
    }
    else {
      String parentId = IdMapper.idFromFolderGUID(itemInfo.ParentGUID);
      item.setParentId(parentId);
    }

    // A non-null OwnedByID wins over OwnedByGUID; in that branch the user name doubles as the
    // login name and no server account id is set.
    if (itemInfo.OwnedByID != null) {
      User user = new User(itemInfo.OwnedByID.toString(), itemInfo.OwnerUserName);
      user.setLoginName(itemInfo.OwnerUserName);
      item.setOwnedBy(user);
    }
    else if (StringUtils.stripToNull(itemInfo.OwnedByGUID) != null) {
      User user = new User(itemInfo.OwnedByGUID, itemInfo.OwnerUserName);
      user.setLoginName(itemInfo.OwnerLoginName);
      user.setServerAccountId(itemInfo.OwnerServerAccountId);
      item.setOwnedBy(user);
    }

    // Follows the owner pattern, but the GUID branch also needs a non-blank user name; otherwise
    // no modifier is set.
    if (itemInfo.ModifiedByUserID != null) {
      User user;
      user = new User(itemInfo.ModifiedByUserID.toString(), itemInfo.ModifiedByUserName);
      user.setLoginName(itemInfo.ModifiedByUserName);
      item.setModifiedBy(user);
    }
    else if ((StringUtils.stripToNull(itemInfo.ModifiedByGUID) != null) &&
            (StringUtils.stripToNull(itemInfo.ModifiedByUserName) != null)) {
      User user = new User(itemInfo.ModifiedByGUID, itemInfo.ModifiedByUserName);
      user.setLoginName(itemInfo.ModifiedByLoginName);
      user.setServerAccountId(itemInfo.ModifiedByServerAccountId);
      item.setModifiedBy(user);
    }

    // Each timestamp gets its own calendar so the created and modified values never share one
    // object; a null timestamp throws here.
    Calendar c = new GregorianCalendar();
    c.setTime(itemInfo.CreatedTimestamp);
    item.setCreatedTime(c);
    c = new GregorianCalendar();
    c.setTime(itemInfo.ModifiedTimestamp);
    item.setModifiedTime(c);
    item.setInTrash(false);
    return item;
  }

  /**
   * Reverse of createItemFromXContentServerVersionInfo. The item must have created-by, modified-by
   * and both times set, and a file's revision id must be a decimal integer, or parseInt throws
   * NumberFormatException.
   */
  public static XContentServerVersionInfo createXContentServerVersionInfoFromItem(
          Item item) {
    XContentServerVersionInfo versionInfo = new XContentServerVersionInfo();

    if (item.isFolder()) {
      versionInfo.ObjectType = ObjectType.CONTENT_FOLDER.toString();
    }
    else {
      versionInfo.ObjectType = ObjectType.CONTENT_FILE.toString();
    }
    // Ids lose their fFileGUID:/fFolderGUID: tag, so the record carries bare GUIDs.
    versionInfo.ItemGUID = getDocsGUIDFromDocsId(item.getId());

    if (item.isFile()) {
      File file = (File)item;
      versionInfo.VersionNumber = Integer.parseInt(file.getRevisionId());
      versionInfo.DocumentExtension = file.getExtension();
    }

    versionInfo.Name = item.getName();
    versionInfo.ParentGUID = getDocsGUIDFromDocsId(item.getParentId());
    // The conversation id is copied only when it is positive; zero or less leaves the field unset.
    if (item.getConversationId() > 0) {
      versionInfo.ConversationID = new XObjectID(item.getConversationId());
    }
    // The owner fields are filled from the created-by user, not from an owned-by value.
    versionInfo.OwnedByGUID = item.getCreatedBy().getId();
    versionInfo.OwnerUserName = item.getCreatedBy().getName();
    versionInfo.OwnerLoginName = item.getCreatedBy().getLoginName();
    versionInfo.OwnerServerAccountId = item.getCreatedBy().getServerAccountId();

    versionInfo.ModifiedByGUID = item.getModifiedBy().getId();
    versionInfo.ModifiedByUserName = item.getModifiedBy().getName();
    versionInfo.ModifiedByLoginName = item.getModifiedBy().getLoginName();
    versionInfo.ModifiedByServerAccountId = item.getModifiedBy().getServerAccountId();

    versionInfo.CreatedTimestamp = item.getCreatedTime().getTime();
    versionInfo.ModifiedTimestamp = item.getModifiedTime().getTime();

    return versionInfo;
  }

  /**
   * Tags the item as folder or file for search results and stores the same item reference in the
   * result.
   */
  public static XDocumentSearchResultInfo createXDocumentSearchResultInfoFromItem(
          Item item) {
    XDocumentSearchResultInfo info = new XDocumentSearchResultInfo();

    if (item.isFolder()) {
      info.ObjectType = ObjectType.CONTENT_FOLDER.toString();
    }
    else {
      info.ObjectType = ObjectType.CONTENT_FILE.toString();
    }

    info.Item = item;

    return info;
  }

  /**
   * Starts from the file type's icon. Only images flagged with a thumbnail, or detected as SVG, go
   * to the downloader, which gets the icon along with the key; every other file returns the icon
   * alone.
   */
  public static Drawable getThumbnailFromContentServer(
          final Context context, File file,
          ThumbnailDownloader downloader, final String uriString) {
    final Resources resources = context.getResources();
    FileType fType = FileType.getTypeForExtension(file.getExtension());
    Drawable iconDrawable = ContextCompat.getDrawable(context, fType.getIcon());

    // Request downloading thumbnails only for image files.
    if (fType.equals(FileType.IMAGE) && (file.hasThumbnail() || SVGUtils.isSVG(file))) {
      ThumbnailKey mKey = new ThumbnailKey(file);
      // The request context carries the file's server account, the caller's URI and the file's
      // resource id.
      iconDrawable = downloader.getDrawable(resources, mKey, iconDrawable, new RequestContext(file
              .getServerAccountId(), uriString, null, file.getResourceId(), false));
    }
    return iconDrawable;
  }

  /**
   * Converts the record with getFileFromXVersionInfo first, so the same account and image-flag
   * rules apply.
   */
  public static Drawable getThumbnailFromContentServer(
          final Context context, XVersionInfo versionInfo,
          ThumbnailDownloader downloader, final String uriString) {
    File file = getFileFromXVersionInfo(versionInfo);
    return getThumbnailFromContentServer(context, file, downloader, uriString);
  }

  /**
   * Returns the item name with its version number added in parentheses. The version number is not
   * added if the item is the only one version in the server.
   *
   * @param itemName the item name.
   * @param versionNumber item's version number.
   */
  public static String getNameAndVersion(String itemName, int versionNumber) {
    // For example, ("Report", 3) gives "Report (3)", while 1, 0 or a negative number gives the
    // bare name. The integer style groups digits by the default locale, so 1234 may show as
    // "1,234".
    if (versionNumber > 1) {
      // Append the versionNumber to the file name only if the file has versions, i.e.,
      // a single-versioned file will feature its name by itself.
      return MessageFormat.format("{0} ({1,number,integer})", /* NOI18N */
              itemName,
              versionNumber);
    }
    else {
      return itemName;
    }
  }
}
