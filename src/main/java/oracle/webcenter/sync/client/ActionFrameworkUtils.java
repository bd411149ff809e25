/*
 * Expands the variables in action expressions against an Item, with optional user, app link and
 * request context data. parseInvokeExpression fills {name} and bracketed placeholders in a string
 * such as a URL, optionally URL-encoding each value, while parseEvaluateExpression rewrites a
 * script expression so each unquoted run of letters and dots becomes a quoted literal or a bare
 * boolean. Both hand each name to substituteVariable, which routes it by prefix (user., applink.,
 * item. or none) to the user or app link lookup, then falls back to the file-only lookup and
 * finally the common file/folder lookup. Permissions and state come out as JSON text and dates as
 * UTC timestamps.
 */
package oracle.webcenter.sync.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.AppLink;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemStatus;
import oracle.webcenter.sync.data.UserInfo;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionFrameworkUtils
{
   /**
    * Prefixes that pick the variable family; they are matched ignoring case.
    */
   private static final String APPLINK_VARIABLE_PREFIX = "applink.";
   private static final String ITEM_VARIABLE_PREFIX = "item.";
   private static final String USER_VARIABLE_PREFIX = "user.";
   /**
    * Values of these exact strings are emitted as bare booleans by parseEvaluateExpression; the
    * flag-like lookups below answer with them.
    */
   private static final String VARIABLE_TRUE_VALUE = "true";
   private static final String VARIABLE_FALSE_VALUE = "false";
   private static final Logger LOGGER = Logger.getLogger(ActionFrameworkUtils.class.toString());

   /**
    * True when user. appears anywhere in the expression, ignoring case; false means no user
    * variable will be looked up, and a null expression also gives false.
    */
   public static boolean isUserInfoRequired(String actionInvokeExpression)
   {
      return (StringUtils.containsIgnoreCase(actionInvokeExpression, USER_VARIABLE_PREFIX));
   }

   /**
    * Same test for applink.; the parse methods also use it to decide whether to redact their
    * logged result.
    */
   public static boolean isAppLinkInfoRequired(String actionInvokeExpression)
   {
      return (StringUtils.containsIgnoreCase(actionInvokeExpression, APPLINK_VARIABLE_PREFIX));
   }

   /**
    * Returns the expression with each {name} replaced by its substitute and each [...] group
    * replaced by the substitute of the name between its first '{' and last '}', after a trailing
    * comma is dropped. Text outside placeholders is copied unchanged and never encoded; with
    * encodeValue each non-blank substitute is URL-encoded. A null or blank input is returned as
    * given, an empty {} yields null, and a name no lookup resolves is appended as the text null.
    * Example: "view?n={item.name}" for an item named "a b", with encodeValue, gives
    * "view?n=a%20b".
    */
   public static String parseInvokeExpression(String origialString, Item item,
         UserInfo userInfo, AppLink appLink, RequestContext rc, boolean encodeValue)
   {

      String parsedString = null;

      LOGGER.log(Level.FINE, "Original String = " + origialString);

      if (StringUtils.stripToNull(origialString) == null)
      {
         return origialString;
      }

      // beginIndex marks the start of text not yet copied to sb; endIndex holds the closing
      // bracket of the current placeholder.
      int beginIndex = 0;
      int endIndex = -1;

      StringBuilder sb = new StringBuilder();
      char currentChar;

      for (int i = beginIndex; i < origialString.length(); i++)
      {
         currentChar = origialString.charAt(i);

         if (currentChar == '[')
         {
            // Flush the literal text since the last placeholder before handling this one.
            sb.append(origialString.substring(beginIndex, i));
            beginIndex = i+1;
            endIndex = origialString.indexOf(']', beginIndex);
            String parameterString = origialString.substring(beginIndex, endIndex);
            // A trailing comma before ']' is dropped, so "[{item.id},]" is handled like
            // "[{item.id}]".
            if (parameterString.endsWith(","))
            {
               parameterString = parameterString.substring(0, parameterString.lastIndexOf(","));
            }
            // Keep only what follows the first '{'; the next line then cuts at the last '}', so
            // "{item.id}" yields the name item.id.
            parameterString = parameterString.substring(parameterString.indexOf("{") + 1);
            String substitutedString = substituteVariable(parameterString.substring(0, parameterString.lastIndexOf("}")), item, userInfo, appLink, rc, encodeValue);
            sb.append(substitutedString);
         }
         else if (currentChar == '{')
         {
            sb.append(origialString.substring(beginIndex, i));
            beginIndex = i+1;
            // The name runs to the first '}', so braces do not nest: "{a{b}c}" takes a{b as the
            // name and copies c} as literal text.
            endIndex = origialString.indexOf('}', beginIndex);
            String substitutedString = substituteVariable(origialString.substring(beginIndex, endIndex), item, userInfo, appLink, rc, encodeValue);
            sb.append(substitutedString);
         }
         else
         {
            continue;
         }

         // An empty variable makes the whole expression invalid
         if (endIndex <= beginIndex)
         {
            return null;
         }
         // Resume scanning after the closing bracket
         beginIndex = endIndex+1;
         // Setting i to the closing bracket lets the loop's i++ resume on the first character
         // after it, in step with beginIndex.
         i = endIndex;
      }

      // Copy any literal tail after the last placeholder.
      if (beginIndex < origialString.length())
      {
         sb.append(origialString.substring(beginIndex));
      }

      parsedString = sb.toString();

      // The result may carry the app link access token
      LOGGER.log(Level.FINE, "Parsed String   = " + (isAppLinkInfoRequired(origialString) ? "<redacted>" : parsedString));

      return parsedString;
   }

   /**
    * Rewrites a script expression for evaluation: each unquoted run of letters and dots is
    * substituted without URL encoding, quoted literals are copied, text from "_." through the next
    * "(" is left untouched, and every other character passes through. Example: "item.size > 0 &&
    * _.isEmpty(item.name)" for a 12-byte file named a.txt becomes "'12' > 0 &&
    * _.isEmpty('a.txt')". A null or blank input is returned as given.
    */
   public static String parseEvaluateExpression(String origialString, Item item,
         UserInfo userInfo, AppLink appLink, RequestContext rc)
   {

      String parsedString = null;

      final Character SINGLE_QUOTE = '\'';    
      final Character DOT = '.';

      LOGGER.log(Level.FINE, "Original Evaluate String = " + origialString);

      if (StringUtils.stripToNull(origialString) == null)
      {
         return origialString;
      }

      int beginIndex = 0;
      int endIndex = -1;

      StringBuilder sb = new StringBuilder();

      Character currentChar;
      Character nextChar;

      // Loop over the whole script and find all the variables to substitute
      while (beginIndex < origialString.length())
      {
         currentChar = origialString.charAt(beginIndex);
         // nextChar is null on the last character and is only used to recognise the "_." prefix.
         nextChar = (beginIndex < origialString.length() - 1) ? origialString.charAt(beginIndex + 1) : null;

         // If it is variable look for the end of the variable and substitute
         if (Character.isLetter(currentChar))
         {
            // Digits, underscores and every other non-letter except '.' end the name, so
            // "item.name2" stops before the 2.
            for (int i = beginIndex; i < origialString.length(); i++)
            {
               currentChar = origialString.charAt(i);

               if (Character.isLetter(currentChar) ||
                     currentChar == DOT)
               {
                  // At the last character there is no following delimiter, so endIndex is set past
                  // it to keep the whole tail in the name.
                  if (i == origialString.length() - 1)
                  {
                     endIndex = i+1;
                     break;
                  }
                  continue;
               }
               else
               {
                  endIndex = i;
                  break;
               }
            }

            // Evaluated values are never URL-encoded, unlike invoke expressions with encodeValue.
            String substitutedString = substituteVariable(origialString.substring(beginIndex, endIndex), item, userInfo, appLink, rc, false);
            if (StringUtils.equalsIgnoreCase(substitutedString, VARIABLE_TRUE_VALUE) || StringUtils.equals(substitutedString, VARIABLE_FALSE_VALUE))
            {
               sb.append(substitutedString);
            }
            else
            {
               // Backslashes are doubled before quotes are escaped, so the backslash added before
               // each quote is not doubled again: O'Neil becomes 'O\'Neil' and a\b becomes 'a\\b'.
               // A null substitute is appended as the text null inside quotes.
               sb.append("'").append(StringUtils.replace(StringUtils.replace(substitutedString, "\\", "\\\\"), "'", "\\'")).append("'");                  
            }
            if (endIndex <= beginIndex)
            {
               return null;
            }

         } 
         // We could be in the middle of function in which we don't want to perform any substitution. Copy everything up to and including the '(' and move the index past it.
         else if (currentChar.equals('_') && nextChar != null && nextChar.equals(DOT))
         {
            endIndex = StringUtils.indexOf(origialString, "(", beginIndex) + 1;
            sb.append(origialString.substring(beginIndex, endIndex));
         }
         else if (currentChar == SINGLE_QUOTE)
         {
            // The literal runs from this quote through the next one and is never substituted.
            endIndex = origialString.indexOf(SINGLE_QUOTE, beginIndex + 1) + 1;

            // Check whether the value passed in single Quote is "true" or "false"
            String quotedString = origialString.substring(beginIndex, endIndex);
            // 'true' or 'false' in any case is unquoted to the lowercase boolean, so 'TRUE'
            // becomes true.
            if (StringUtils.equalsIgnoreCase(quotedString, "'" + VARIABLE_TRUE_VALUE + "'"))
            {
               sb.append(VARIABLE_TRUE_VALUE);
            }
            else if (StringUtils.equalsIgnoreCase(quotedString, "'" + VARIABLE_FALSE_VALUE + "'"))
            {
               sb.append(VARIABLE_FALSE_VALUE);
            }
            else
            {
               sb.append(quotedString);
            }
            // Move to next character after the closing single Quote.
            beginIndex = endIndex;
            continue;
         }
         else
         {
            // Operators, digits, spaces and brackets pass through one character at a time.
            sb.append(currentChar);
            beginIndex++;
            continue;
         }

         // Repeat till beginIndex is not reached end of the original String.
         beginIndex = endIndex;
      } 

      parsedString = sb.toString();

      // The result may carry the app link access token
      LOGGER.log(Level.FINE, "Parsed Evaluate String   = " + (isAppLinkInfoRequired(origialString) ? "<redacted>" : parsedString));

      return parsedString;
   }

   /**
    * Resolves one name to its text, or null when no lookup knows it; prefixes and names are
    * matched ignoring case. A user. name goes to the user lookup and an applink. name, when
    * appLink is non-null, to the app link lookup; otherwise an item. prefix is stripped. Any name
    * still unresolved, with its prefix already stripped, is then tried against the file lookup for
    * files and last the common file/folder lookup. item must be non-null.
    */
   private static String substituteVariable(String variable, Item item,
         UserInfo userInfo, AppLink appLink, RequestContext rc, boolean encodeValue)
   {
      // First Check whether the variable string is "true" or "false".
      // We would sent it to client as it is.
      if (StringUtils.equalsIgnoreCase(variable, VARIABLE_TRUE_VALUE) || StringUtils.equals(variable, VARIABLE_FALSE_VALUE))
      {
         return variable; 
      }
      // Each flag needs a non-null object with a non-blank ID, so a null rc or appLink leaves it
      // false; they feed user.isMember, user.isPublicLink and user.isAppLink.
      boolean isPublicLink = (rc != null) && StringUtils.isNotBlank(rc.publicLinkId);
      boolean isAppLink = ((appLink != null) && StringUtils.isNotBlank(appLink.getAppLinkID()));

      String substitute = null;
      if (StringUtils.startsWithIgnoreCase(variable, USER_VARIABLE_PREFIX))
      {
         variable = StringUtils.substring(variable, USER_VARIABLE_PREFIX.length());
         substitute = substituteUserVariable(variable, item, userInfo, isPublicLink, isAppLink);
      }
      else if (StringUtils.startsWithIgnoreCase(variable, APPLINK_VARIABLE_PREFIX) && appLink != null)
      {
         variable = StringUtils.substring(variable, APPLINK_VARIABLE_PREFIX.length());
         substitute = substituteAppLinkVariable(variable, appLink);
      }
      else
      {
         if (StringUtils.startsWithIgnoreCase(variable, ITEM_VARIABLE_PREFIX))
         {
            variable = StringUtils.substring(variable, ITEM_VARIABLE_PREFIX.length());
         }
      }
      if (substitute == null)
      {
         // Only files get the file-only names; a folder goes straight to the common lookup.
         if (item.isFile())
         {
            substitute = substituteFileVariable(variable, (File) item, userInfo);
         }
      }

      // Fall back to the variables common to files and folders
      if (substitute == null)
      {
         substitute = substituteCommonFileFolderVariable(variable, item);
      }

      // Blank or null substitutes are left as they are; the rest are encoded as UTF-8, which every
      // Java platform supports, so the catch is not expected to run. Example: "a b&c" becomes
      // "a%20b%26c".
      if (encodeValue && StringUtils.stripToNull(substitute) != null)
      {
         try
         {
            substitute = URLEncoder.encode(substitute, "UTF-8");
            // URLEncoder encodes spaces as '+', use '%20' instead
            substitute = substitute.replaceAll("\\+", "%20");
         } 
         catch (UnsupportedEncodingException ex)
         {

         }
      }

      return substitute;
   }

   /**
    * With no UserInfo every name, known or not, becomes the empty string, which stops the fallback
    * to the item lookups; otherwise an unknown name gives null.
    */
   private static String substituteUserVariable(String variable, Item item, UserInfo userInfo, boolean isPublicLink, boolean isAppLink)
   {
      String substitute = null;
      if (userInfo == null)
      {
         substitute = "";
      }
      else if (StringUtils.equalsIgnoreCase("id", variable))
      {
         substitute = userInfo.getId();
      }
      else if (StringUtils.equalsIgnoreCase("name", variable))
      {
         substitute = userInfo.getName();
      }
      else if (StringUtils.equalsIgnoreCase("loginName", variable))
      {
         // loginName is answered with the same getName value as name.
         substitute = userInfo.getName();
      }
      else if (StringUtils.equalsIgnoreCase("email", variable))
      {
         substitute = userInfo.getEmail();
      }
      else if (StringUtils.equalsIgnoreCase("timeZone", variable))
      {
         // timeZone is answered with the ID of the JVM's default time zone.
         substitute = TimeZone.getDefault().getID();
      }
      else if (StringUtils.equalsIgnoreCase("isMember", variable))
      {
         // isMember is false when either the public link or app link flag is set, and true
         // otherwise.
         substitute = ((isPublicLink || isAppLink)? VARIABLE_FALSE_VALUE: VARIABLE_TRUE_VALUE);
      }
      else if (StringUtils.equalsIgnoreCase("isPublicLink", variable))
      {
         substitute = ((isPublicLink)? VARIABLE_TRUE_VALUE: VARIABLE_FALSE_VALUE);
      }
      else if (StringUtils.equalsIgnoreCase("isAppLink", variable))
      {
         substitute = ((isAppLink)? VARIABLE_TRUE_VALUE: VARIABLE_FALSE_VALUE);
      }
      else if (StringUtils.equalsIgnoreCase("role", variable))
      {
         // role is the item's role name, or owner when that is blank and the item status reports
         // the item as owned by me.
         substitute = item.getRoleName();
         if ((StringUtils.stripToNull(substitute) == null) && item.getItemStatus().isOwnedByMe())
         {
            substitute = "owner";
         }
      }

      return substitute;
   }


   /**
    * Maps id, url and accessToken to the app link's fields; other names give null.
    */
   private static String substituteAppLinkVariable(String variable, AppLink appLink)
   {
      String substitute = null;
      if (appLink == null)
      {
         substitute = "";
      }
      else if (StringUtils.equalsIgnoreCase("id", variable))
      {
         substitute = appLink.getAppLinkID();
      }
      else if (StringUtils.equalsIgnoreCase("url", variable))
      {
         substitute = appLink.getLinkUrl();
      }
      else if (StringUtils.equalsIgnoreCase("accessToken", variable))
      {
         substitute = appLink.getAppLinkAccessToken();
      }

      return substitute;
   }

   /**
    * Resolves names only files have; an unresolved name returns null so the caller tries the
    * common lookup. The reservation names give null for an unreserved file, except
    * isReservedByAnotherUser, which then gives false.
    */
   private static String substituteFileVariable(String variable, File file, UserInfo userInfo)
   {
      String substitute = null;

      if (StringUtils.equalsIgnoreCase("originalName", variable))
      {
         // Falls back to the file name when the original name is blank.
         if (StringUtils.stripToNull(file.getdOriginalName()) == null)
         {
            substitute = file.getName();                        
         }
         else
         {
            substitute = file.getdOriginalName();                        
         }
      }
      else if (StringUtils.equalsIgnoreCase("extension", variable))
      {
         substitute = file.getExtension();
      }
      else if (StringUtils.equalsIgnoreCase("revision", variable))
      {
         substitute = file.getRevisionId();
      }
      else if (StringUtils.equalsIgnoreCase("mimeType", variable))
      {
         substitute = file.getFormat();
      }
      else if (StringUtils.equalsIgnoreCase("reservedById", variable))
      {
         substitute = (file.getReservedBy() != null)? file.getReservedBy().getId(): null;
      }
      else if (StringUtils.equalsIgnoreCase("reservedByName", variable))
      {
         substitute = (file.getReservedBy() != null)? file.getReservedBy().getName() : null;
      }
      else if (StringUtils.equalsIgnoreCase("reservedAt", variable))
      {
         if (file.getReservedBy() != null)
         {
            substitute = getAFDateAsString(file.getReservationDate());
         }
      }
      else if (StringUtils.equalsIgnoreCase("isReservedByAnotherUser", variable))
      {
         // True only when the file is reserved and the reserver's ID differs from the given user's
         // ID.
         substitute = ((file.getReservedBy() != null) && (!StringUtils.equals(file.getReservedBy().getId(), userInfo.getId())))? VARIABLE_TRUE_VALUE : VARIABLE_FALSE_VALUE;
      }

      return substitute;
   }

   /**
    * Resolves names shared by files and folders, returning null for unknown ones; IDs lose their
    * type prefix, dates go through getAFDateAsString, and permissions and state come back as JSON
    * text.
    */
   private static String substituteCommonFileFolderVariable(String variable, Item item)
   {
      String substitute = null;

      if (StringUtils.equalsIgnoreCase("id", variable))
      {
         // Strip the item type prefix from the id
         substitute = (item.isFile())? item.getId().substring(10) : item.getId().substring(12);
      }
      else if (StringUtils.equalsIgnoreCase("name", variable))
      {
         substitute = item.getName();
      }
      else if (StringUtils.equalsIgnoreCase("description", variable))
      {
         substitute = item.getDescription();
      }
      else if (StringUtils.equalsIgnoreCase("type", variable))
      {
         substitute = item.getType();
      }
      else if (StringUtils.equalsIgnoreCase("parentID", variable))
      {
         // Strip the folder type prefix from the id
         substitute = item.getParentId().substring(12);
      }
      else if (StringUtils.equalsIgnoreCase("ownerId", variable))
      {
         substitute = item.getOwnedBy().getId();
      }
      else if (StringUtils.equalsIgnoreCase("ownerName", variable))
      {
         substitute = item.getOwnedBy().getName();
      }
      else if (StringUtils.equalsIgnoreCase("creatorName", variable))
      {
         substitute = item.getCreatedBy().getName();
      }
      else if (StringUtils.equalsIgnoreCase("createdAt", variable))
      {
         substitute = getAFDateAsString(item.getCreatedTime());
      }
      else if (StringUtils.equalsIgnoreCase("lastModifierId", variable))
      {
         substitute = item.getModifiedBy().getId();
      }
      else if (StringUtils.equalsIgnoreCase("lastModifierName", variable))
      {
         substitute = item.getModifiedBy().getName();
      }
      else if (StringUtils.equalsIgnoreCase("modifiedAt", variable))
      {
         substitute = getAFDateAsString(item.getModifiedTime());
      }
      else if (StringUtils.equalsIgnoreCase("size", variable))
      {
         // Folders report a size of 0.
         substitute = (item.isFile()? Long.toString(((File) (item)).getSize()): "0");
      }
      else if (StringUtils.equalsIgnoreCase("permissions", variable))
      {
         substitute = getItemPermissionsAsJSONString(item);
      }
      else if (StringUtils.equalsIgnoreCase("state", variable))
      {
         substitute = getItemStateAsJSONString(item);
      }
      else if (StringUtils.equalsIgnoreCase("favorite", variable))
      {
         substitute = (item.isFavorite()? VARIABLE_TRUE_VALUE: VARIABLE_FALSE_VALUE);
      }

      return substitute;
   }

   /**
    * Builds a JSON object whose values are the string true: the four annotation keys always, plus
    * one key per capability the item holds, so a missing capability leaves its key out rather than
    * writing false. Delete, preview, read, update and write keys are prefixed file or folder by
    * item type; a file whose only capabilities are READ and PREVIEW gets fileRead and filePreview
    * beside the annotation keys.
    */
   private static String getItemPermissionsAsJSONString(Item item)
   {
      JSONObject jsonPermissions = new JSONObject();
      try
      {
         jsonPermissions.put("annotationDelete", VARIABLE_TRUE_VALUE);
         jsonPermissions.put("annotationRead", VARIABLE_TRUE_VALUE);
         jsonPermissions.put("annotationUpdate", VARIABLE_TRUE_VALUE);
         jsonPermissions.put("annotationWrite", VARIABLE_TRUE_VALUE);
         // The implementation differs based upon file/folder target
         if (item.getCapability(CapabilityEnum.DIRECT_SHARE_DELETE))
         {
            jsonPermissions.put("directShareDelete", VARIABLE_TRUE_VALUE);
         }
         if (item.getCapability(CapabilityEnum.DIRECT_SHARE_READ))
         {
            jsonPermissions.put("directShareRead", VARIABLE_TRUE_VALUE);
         }
         if (item.getCapability(CapabilityEnum.DIRECT_SHARE_UPDATE))
         {
            jsonPermissions.put("directShareUpdate", VARIABLE_TRUE_VALUE);
         }
         if (item.getCapability(CapabilityEnum.DIRECT_SHARE_WRITE))
         {
            jsonPermissions.put("directShareWrite", VARIABLE_TRUE_VALUE);
         }
         if (item.getCapability(CapabilityEnum.LINK_SHARE_DELETE))
         {
            jsonPermissions.put("linkShareDelete", VARIABLE_TRUE_VALUE);
         }
         if (item.getCapability(CapabilityEnum.LINK_SHARE_READ))
         {
            jsonPermissions.put("linkShareRead", VARIABLE_TRUE_VALUE);
         }
         if (item.getCapability(CapabilityEnum.LINK_SHARE_UPDATE))
         {
            jsonPermissions.put("linkShareUpdate", VARIABLE_TRUE_VALUE);
         }
         if (item.getCapability(CapabilityEnum.LINK_SHARE_WRITE))
         {
            jsonPermissions.put("linkShareWrite", VARIABLE_TRUE_VALUE);
         }
         if (item.isFile())
         {
            if (item.getCapability(CapabilityEnum.DELETE))
            {
               jsonPermissions.put("fileDelete", VARIABLE_TRUE_VALUE);
            }
            if (item.getCapability(CapabilityEnum.PREVIEW))
            {
               jsonPermissions.put("filePreview", VARIABLE_TRUE_VALUE);
            }
            if (item.getCapability(CapabilityEnum.READ))
            {
               jsonPermissions.put("fileRead", VARIABLE_TRUE_VALUE);
            }
            if (item.getCapability(CapabilityEnum.UPDATE))
            {
               jsonPermissions.put("fileUpdate", VARIABLE_TRUE_VALUE);
            }
            if (item.getCapability(CapabilityEnum.WRITE))
            {
               jsonPermissions.put("fileWrite", VARIABLE_TRUE_VALUE);
            }
         }
         else
         {
            if (item.getCapability(CapabilityEnum.DELETE))
            {
               jsonPermissions.put("folderDelete", VARIABLE_TRUE_VALUE);
            }
            if (item.getCapability(CapabilityEnum.PREVIEW))
            {
               jsonPermissions.put("folderPreview", VARIABLE_TRUE_VALUE);
            }
            if (item.getCapability(CapabilityEnum.READ))
            {
               jsonPermissions.put("folderRead", VARIABLE_TRUE_VALUE);
            }
            if (item.getCapability(CapabilityEnum.UPDATE))
            {
               jsonPermissions.put("folderUpdate", VARIABLE_TRUE_VALUE);
            }
            if (item.getCapability(CapabilityEnum.WRITE))
            {
               jsonPermissions.put("folderWrite", VARIABLE_TRUE_VALUE);
            }
         }
      } 
      catch (JSONException ex)
      {
         // The keys added before the failure are still returned.
         LOGGER.log(Level.FINE, "Error building Item's permissions JSON object", ex);
      }

      return jsonPermissions.toString();
   }

   /**
    * Lists only the status flags that are true, as JSON booleans, so an item with none set gives
    * {}; the synced flag uses the key isSyncd. A shared item in the trash gives isShared and
    * isInTrash, both true.
    */
   private static String getItemStateAsJSONString(Item item)
   {
      JSONObject jsonState = new JSONObject();
      ItemStatus itemState = item.getItemStatus();

      try
      {
         if (item.getItemStatus().isAnnotated())
         {
            jsonState.put("isAnnotated", itemState.isAnnotated());            
         }
         if (item.getItemStatus().isAnnotatedLatest())
         {
            jsonState.put("isAnnotatedLatest", itemState.isAnnotatedLatest());            
         }
         if (item.getItemStatus().isLinked())
         {
            jsonState.put("isLinked", itemState.isLinked());            
         }
         if (item.getItemStatus().isShared())
         {
            jsonState.put("isShared", itemState.isShared());
         }
         if (item.getItemStatus().isSynced())
         {
            jsonState.put("isSyncd", itemState.isSynced());
         }
         if (item.isInTrash())
         {
            jsonState.put("isInTrash", item.isInTrash());
         }
      } 
      catch (JSONException ex)
      {
         LOGGER.log(Level.FINE, "Error building the Item's status JSON object", ex);
      }

      return jsonState.toString();
   }

   /**
    * A new formatter is built per call because SimpleDateFormat is not thread-safe. The 'Z' is
    * literal text and the time is written in UTC. cal must be non-null.
    */
   public static String getAFDateAsString(Calendar cal)
   {
      SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
      simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

      return simpleDateFormat.format(cal.getTime());
   }
}
