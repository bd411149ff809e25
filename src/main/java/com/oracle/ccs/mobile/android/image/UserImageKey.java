/*
 * Builds an image key from a sync User. Groups are named by id and everyone else by login name,
 * and the key's type comes from the user's flags.
 */
package com.oracle.ccs.mobile.android.image;

import oracle.webcenter.sync.data.User;

/**
 * Image key for users and groups.
 * 
 */
public class UserImageKey extends ExImageKey {

    private final User user;

    public UserImageKey(User user) {
        super(user.isGroup() ? user.getId() : user.getLoginName(),
                getImageType(user));

        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "UserImageKey: name=" +
                user.getName() +
                ":" +
                super.toString();
    }

    static ImageType getImageType(User user) {
        ImageType imageType = (user.isGroup() ? ImageType.GROUP : ImageType.USER);
        
        // Stub is checked before external, and either overrides the group or user choice; for
        // example, a stub group is typed STUB.
        if (user.isStubUser()) {
            imageType = ImageType.STUB;
        }
        else if (user.isExternalUser()) {
            imageType = ImageType.EXTERNAL;
        }

        return imageType;
    }
}
