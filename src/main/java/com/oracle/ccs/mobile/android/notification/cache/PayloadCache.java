/*
 * Holds push payload deques keyed by integer id in one process-wide instance reached through
 * instanceOf(), and logs the cache size at FINE level after each put and remove. Calls to
 * clearCache leave the stored entries in place.
 */
package com.oracle.ccs.mobile.android.notification.cache;

import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.push.payloads.gcm.XPushGCMPayloadInfo;

/**
 * Cache of Push Notification Payloads
 */
public final class PayloadCache extends EvictingCache<Integer, Deque<XPushGCMPayloadInfo>> {
   private static final String s_sCacheName = "osn-payload-cache";
   private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
   
   /**
    * Created eagerly at class load, after the name and logger above, so both are already set when
    * the instance is built.
    */
   private static final PayloadCache s_instance = new PayloadCache();
   
   /**
    * Private constructor.  Use {@link #instanceOf()}.
    */
   private PayloadCache() {
      super(s_sCacheName, 0, false, 0);
   }
   
   /**
    * Static accessor method.
    * 
    * @return PayloadCache
    */
   public static PayloadCache instanceOf() {
      return s_instance;
   }
   
   @Override
   public void put(
         final Integer id, 
         final Deque<XPushGCMPayloadInfo> value) {
      super.put(id, value);
      // The level check skips boxing size() and building the argument array when FINE output is
      // off.
      if (s_logger.isLoggable(Level.FINE)) {
         s_logger.log(
            Level.FINE, 
            "[Notification] {0} size after put is now {1}",
            new Object [] { s_sCacheName, size() }
         );
      }
   }
   
   @Override
   public Deque<XPushGCMPayloadInfo> remove(final Integer id) {
      // The removed deque is kept so the size logged below reflects the removal before it is
      // returned.
      final Deque<XPushGCMPayloadInfo> payload = super.remove(id);
      if (s_logger.isLoggable(Level.FINE)) {
         s_logger.log(
            Level.FINE, 
            "[Notification] {0} size after remove is now {1}",
            new Object [] { s_sCacheName, size() }
         );
      }
      return payload;
   }
   
   /**
    * The empty override means a call to clearCache on this cache removes nothing.
    */
   @Override
   public void clearCache() {
      // DO NOT CALL super.clearCache();
   }
}
