package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.ContentResolver;

import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.people.PeopleProvider;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.ImageViewDownloader;

import java.util.logging.Level;

import welvatec.client.modules.user.XUserModuleClientEvents;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserProfileInfo;

public final class UserCallback
    extends BaseCallback
    implements XUserModuleClientEvents
{
    public UserCallback(Application application)
    {
        super(application);
    }

    @Override
    public void notifyUserUpdated(XUserInfo user)
    {
        // Update the cache
        this.updateUser(user);
    }

    @Override
    public void notifyUserProfileUpdated(final XUserInfo user, XUserProfileInfo userProfile)
    {
        // Update the cache
        this.updateUser(user);
        this.getActivityStackProxy().onUserProfileChanged(user, userProfile);
    }

    @Override
    public void notifyUserDeleted(XUserInfo user)
    {
        // This callback is deliberately left un-implemented
    }

    /**
     * Shared by the update and profile events; a null user is ignored.
     */
    private void updateUser(final XUserInfo user)
    {
        // Verify the parameters.
        if(user == null)
        {
            return;
        }

        // Define variables
        final long userId = user.ID.toLong();
        final Person person = Person.buildPerson(user);

        // If this is the current user then set it as the Welvatec user
        if(Welvatec.getUserId() == user.ID.toLong())
        {
            // Keeps the signed-in user's details in Welvatec current.
            Welvatec.setUser(user);
        }

        // Expire the avatar images for this user.
        ImageViewDownloader.invalidateAllCaches(AvatarImageFacade.getImageKey(user));
        // Both avatar keys are expired so neither shows the old image.
        ImageViewDownloader.invalidateAllCaches(AvatarImageFacade.getExImageKey(user));

        // Update the database
        ContentResolver cr = GlobalContext.getContext().getContentResolver();

        if(s_contactsCache.isContact(userId))
        {
            // Only users already in the contacts cache are refreshed; this never adds a contact.
            s_contactsCache.put(person);
        }
        
        try
        {
            // Try to update both the user and the user profile if it exists
            PeopleProvider.INSTANCE.updateUser(cr, user);
            // Runs only if updateUser did not throw; any failure is logged and the event is not
            // retried.
            PeopleProvider.INSTANCE.updateUserProfile(cr, user);
        }
        catch(Exception e)
        {
            s_logger.log(Level.SEVERE, "Unable to update user in the database", e);
        }
    }
}
