/*
 * Supplies a hive's GUID and hash as strings, each falling back to the string form of the hive id
 * when the field is null.
 */
package com.oracle.ccs.mobile.android.facade;

import welvatec.common.modules.hive.infos.XHiveInfo;

public final class HiveFacade
{
   private HiveFacade()
   {
      super();
   }

   public static String getUuid(XHiveInfo HIVE)
   {
      return (HIVE.GUID != null) ? HIVE.GUID : HIVE.ID.toString(); 
   }

   public static String getHash(XHiveInfo HIVE)
   {
      return (HIVE.Hash != null) ? HIVE.Hash : HIVE.ID.toString(); 
   }
}
