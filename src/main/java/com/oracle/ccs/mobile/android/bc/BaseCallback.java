package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oracle.ccs.mobile.ComparableWeakReference;
import com.oracle.ccs.mobile.android.application.cache.AccountPreferencesCache;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationCache;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationTypeCache;
import com.oracle.ccs.mobile.android.conversation.cache.MembershipMessageVisibilityCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.people.cache.ContactsCache;
import com.oracle.ccs.mobile.android.people.cache.LocationCache;
import com.oracle.ccs.mobile.android.people.cache.PresenceCache;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.core.utils.XClass;

/** <p>
 *              The <code>BaseCallback</code> class extends {@link BroadcastReceiver} to provide
 *              a highly extensible mechanism whereby any independent component can receive a {@link Intent}
 *              dispatched by any independent means and take some action as a result.
 *          </p>
 * @see     com.oracle.ccs.mobile.android.application.OSNIntentGenerator
 */
public abstract class BaseCallback                      extends BroadcastReceiver {

    /**
     *          The {@link Logger} for this class.
     */
    protected static final Logger               s_logger                    =
            Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     *          The {@link ConversationCache} for the application.
     */
    protected static final ConversationCache            s_conversationCache
            =   ConversationCache.instanceOf();

    /**
     *          The {@link LocationCache} tracked for the use of any implementation.
     */
    protected static final LocationCache                s_locationCache             = LocationCache.instanceOf();

    /**
     *          The {@link ConversationTypeCache} for the application.
     */
    protected static final ConversationTypeCache        s_conversationTypeCache     = ConversationTypeCache.instanceOf();

    /**
     *          The {@link MembershipMessageVisibilityCache} for the application.
     */
    protected static final MembershipMessageVisibilityCache s_membershipMessageCache
            = MembershipMessageVisibilityCache.instanceOf();

    protected static final ContactsCache s_contactsCache = ContactsCache.instanceOf();

    protected static final PresenceCache s_presenceCache = PresenceCache.instanceOf();

    /**
     *          The {@link AccountPreferencesCache} for the application.
     */
    protected static final AccountPreferencesCache      s_accountPreferencesCache   = AccountPreferencesCache.instanceOf();

    /**
     *          The {@link ComparableWeakReference}s to all {@link IActivityCallback} objects instantiated entire application.
     *          Comparatively, only the last {@link ComparableWeakReference} in the {@link LinkedHashSet} is called
     *          by the {@link TopActivityProxyHandler}.
     */
    private static final Set<ComparableWeakReference<IActivityCallback>>
                                                                    s_callbacks                 =
            new LinkedHashSet<ComparableWeakReference<IActivityCallback>>(20);

    /**
     *          Register the target {@link IActivityCallback} for the entire {@link Activity} stack. Every
     *          registered {@link IActivityCallback} will be notified of user-inspired updates at runtime.
     * @param   registrant
     *          The {@link IActivityCallback} to register for updates.
     */
    public static void registerActivityForCallbacks(final IActivityCallback registrant) {

        // Only a weak reference is held, so an activity that is never unregistered can still be
        // garbage collected. Its dead entry is pruned on the next dispatch through the stack
        // proxy. The set keeps insertion order, which makes the last element the most recently
        // registered callback.
        synchronized (s_callbacks) {
            s_callbacks.add(new ComparableWeakReference<>(registrant));
        }

        // The size is read outside the lock and is used for the log message only.
        if (s_logger.isLoggable(Level.FINE))
            s_logger.log(Level.FINE,    "[Memory] WeakReference<IActivityCallback> +[{0}] size() = {1}",
            new Object[] { registrant.getClass().getSimpleName(),   s_callbacks.size() });
    }

    /**
     *          Unregister an {@link IActivityCallback} from the entire {@link Activity} stack.
     * @param   registrant
     *          The {@link IActivityCallback} to unregister for updates. This class will take care to remove
     *          the {@link ComparableWeakReference} of the object, if it exists. Otherwise, this takes no action.
     */
    public static void unregisterActivityForCallbacks(final IActivityCallback registrant) {

        // Removal works on a freshly built reference, so it matches only if
        // ComparableWeakReference equality follows the referent. An unknown registrant leaves the
        // set unchanged.
        synchronized (s_callbacks) {
            s_callbacks.remove(new ComparableWeakReference<IActivityCallback>(registrant));
        }

        if (s_logger.isLoggable(Level.FINE))
            s_logger.log(Level.FINE,    "[Memory] WeakReference<IActivityCallback> -[{0}] size() = {1}",
            new Object[] { registrant.getClass().getSimpleName(),   s_callbacks.size() });
    }

    /**
     *          Obtain a copy of the static {@link LinkedHashSet} of {@link java.lang.ref.WeakReference}s to
     *          {@link IActivityCallback}s currently in use by the entire application.
     * @return  The a copy of the static {@link LinkedHashSet} of all registered {@link java.lang.ref.WeakReference}s
     *          to {@link IActivityCallback} objects instantiated by the system.
     */
    public static synchronized Set<ComparableWeakReference<IActivityCallback>>
    getCallbacks() {
        // The copy holds the same reference objects, so callers can iterate it while other threads
        // register or unregister.
        synchronized (s_callbacks) {
            return new LinkedHashSet<>(s_callbacks);
        }
    }

    /**
     *          The last {@link Context} used by the {@link BaseCallback} implementation to send broadcasts into
     *          the system. This should always be the application {@link Context}.
     */
    protected                                           Context                 m_context;

    /**
     *          Construct a functional {@link BaseCallback} using the application {@link Context}.
     * @param   constructorContext
     *          The {@link Application} whose application {@link Context} is used to transmit broadcast
     *          {@link Intent}s into the system.
     *
     */
    BaseCallback(final Application constructorContext) {
        // Only the application context is kept, so a cached callback never holds on to an
        // activity.
        m_context = constructorContext.getApplicationContext();
    }

    /**
     * The factory calls this when it hands out a cached instance.
     */
    final void  setApplication      (final Application application) {
        m_context = application.getApplicationContext();
    }

    /**
     * Broadcasts are ignored unless a subclass overrides this.
     */
    @Override
    public void onReceive           (Context context, Intent intent) {
        // Should be overridden by the implementation.
    }

    /**
     *          Obtain an {@link IActivityCallback Dynamic Proxy} to forward actions to every {@link IActivityCallback}
     *          in the entire application {@link Activity} stack. Any method called on the returned proxy is
     *          brokered by the {@link InvocationHandler} to every registered {@link IActivityCallback}. This is
     *          most useful when the status of an {@link Activity} may not be known at a given time.
     * @param   <T>
     *          The generic type of {@link IActivityCallback} object on which to do operations. The proxy is cast
     *          blindly to <code>&lt;T&gt;</code> and returned.
     * @return  The {@link IActivityCallback Dynamic Proxy} forwarding each call to every registered
     *          {@link IActivityCallback}.
     */
    @SuppressWarnings({ "unchecked" })
    protected <T extends IActivityCallback> T getActivityStackProxy() {

        // A new proxy and handler are built on each call. The proxy implements IActivityCallback
        // alone, so binding T to a subinterface fails with ClassCastException where the result is
        // assigned.
        return (T) XClass.uncheckedCast(null,
                Proxy.newProxyInstance(
                (getClass()).getClassLoader(),
                new Class[] { IActivityCallback.class },
                new EntireActivityStackProxyHandler())
        );
    }

    protected <T extends IActivityCallback> T getTopActivityProxy() {

        return (T) XClass.uncheckedCast(null,
                Proxy.newProxyInstance(
                (getClass()).getClassLoader(),
                new Class[] { IActivityCallback.class },
                new TopActivityProxyHandler())
        );
    }

    protected XConversationGetInfo getConversationFromInMemory(    final List<XConversationGetInfo> conversationsList,
                                                                            final long conversationID
    ) {
        XConversationGetInfo conversation;

        // Locks the caller's list itself, so other writers must synchronize on the same list
        // object for this scan to be consistent.
        synchronized (conversationsList) {
            conversation = null;

            // Returns the first entry whose ID matches, or null for an empty list or no match.
            for (final XConversationGetInfo conversationGetEntry : conversationsList)
                if (conversationGetEntry.ConversationInfo.ID.toLong() == conversationID) {
                    conversation = conversationGetEntry;
                    break;
                }
        }

        return conversation;
    }

    /**
     *          {@link InvocationHandler} implementation of {@link #getTopActivityProxy()}. This will
     *          call a method on the most recently registered {@link IActivityCallback} only.
     */
    private static final class                          TopActivityProxyHandler
            implements  InvocationHandler {


        @Override
        public Object   invoke                          (     Object proxy,   Method method,
                                                        Object   ...    args
        )
                throws  Throwable            {

            // This unlocked check is a fast path. Because the proxy returns null, proxied methods
            // should return void or an object type; a primitive return type would raise
            // NullPointerException.
            if (s_callbacks.size()  == 0)
                return  null;

            WeakReference<IActivityCallback>    topActivityCallback = null;

            // Iteration runs to the end, leaving the last element, which is the most recently
            // registered callback still in the set.
            synchronized (s_callbacks) {
                for (final WeakReference<IActivityCallback> callback : s_callbacks)
                    topActivityCallback = callback;
            }

            // If the top activity has been collected, no call is made. Its dead reference is left
            // in place; only the stack handler prunes.
            IActivityCallback target = topActivityCallback == null ? null : topActivityCallback.get();

            if (target == null)
                return  null;

            // A target's exception arrives wrapped in InvocationTargetException. Since interface
            // methods do not declare it, the proxy caller sees UndeclaredThrowableException.
            return  method.invoke(target, args);
        }

    }

    /**
     *          {@link InvocationHandler} implementation of {@link #getActivityStackProxy()}. This will call a
     *          method defined on each of the {@link IActivityCallback} objects present in the
     *          {@link android.app.Activity} stack.
     */
    private static final class                          EntireActivityStackProxyHandler
            implements  InvocationHandler {

        @Override
        public Object   invoke                          (     Object  proxy,  Method    method,
                                                        Object  ...     args
        )
                throws  Throwable            {

            if (s_callbacks.size()  == 0)
                return  null;

            Object  result  = null;

            // Targets run while this lock is held. A target must not register or unregister on the
            // same thread during dispatch: the lock is re-entrant, so the set would change under
            // the iterator.
            synchronized (s_callbacks) {
                Iterator<ComparableWeakReference<IActivityCallback>>
                        callbackIterator = s_callbacks.iterator();

                while (callbackIterator.hasNext()) {

                    WeakReference<IActivityCallback> currentCallback = callbackIterator.next();
                    IActivityCallback               target          = currentCallback.get();

                    // Collected entries are removed through the iterator, which keeps the set from
                    // growing with dead references.
                    if (target == null) {
                        callbackIterator.remove();
                        continue;
                    }

                    // The result of the last live target is returned. An exception from any target
                    // stops delivery to the targets after it.
                    result  = method.invoke(target, args);
                }
            }

            return  result;

        }
    }
}
