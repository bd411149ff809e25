/*
 * Relays server artifact events to the registered activity callbacks. BackChannelFactory builds
 * one instance for the ARTIFACT channel type. Each handled event resolves the artifact's numeric
 * object type into an ObjectType and forwards both through the activity-stack proxy from
 * BaseCallback, which calls every registered IActivityCallback in turn. Created, moved, renamed
 * and updated events are forwarded, and a rename and a general update both reach the same
 * onArtifactUpdated method.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import com.oracle.ccs.mobile.ObjectType;

import welvatec.client.modules.artifact.XArtifactModuleClientEvents;
import welvatec.common.modules.artifact.infos.XArtifactInfo;
import welvatec.common.modules.user.infos.XUserInfo;

final class ArtifactCallback extends BaseCallback implements XArtifactModuleClientEvents {

    ArtifactCallback(final Application application) {
        super(application);
    }

    @Override
    public void notifyArtifactCreated(final XArtifactInfo artifact) {

        // artifact.ObjectType holds the numeric type id, so activities receive a resolved
        // ObjectType rather than the raw id.
        ObjectType type = ObjectType.findTypeById(artifact.ObjectType);

        getActivityStackProxy().onArtifactCreated(artifact, type);
    }

    @Override
    public void notifyArtifactCopied(XArtifactInfo to, XUserInfo byUser) {
        // Not implemented
    }

    @Override
    public void notifyArtifactDeleted(XArtifactInfo to) {
        // Not implemented
    }

    @Override
    public void notifyArtifactDownloaded(XArtifactInfo to, XUserInfo byUser) {
        // Not implemented
    }

    /**
     * Forwards the artifact with both its source and destination containers and the user who moved
     * it; only the moved artifact's own type is resolved, not the types of from or to.
     */
    @Override
    public void notifyArtifactMoved(final XArtifactInfo artifact, final XArtifactInfo from,
                                    final XArtifactInfo to, final XUserInfo byUser) {
        ObjectType type = ObjectType.findTypeById(artifact.ObjectType);

        getActivityStackProxy().onArtifactMoved(artifact, type, from, to, byUser);
    }

    /**
     * artifactNameChanged is one of the three artifact events named in the ARTIFACT whitelist of
     * BackChannelType.
     */
    @Override
    public void notifyArtifactNameChanged(XArtifactInfo to) {
        ObjectType type = ObjectType.findTypeById(to.ObjectType);

        getActivityStackProxy().onArtifactUpdated(to, type);
    }

    @Override
    public void notifyArtifactRemoved(XArtifactInfo to) {
        // Not implemented
    }

    @Override
    public void notifyArtifactUnremoved(XArtifactInfo to) {
        // Not implemented
    }

    @Override
    public void notifyArtifactStateChanged(XArtifactInfo to) {
        // Not implemented
    }

    @Override
    public void notifyArtifactViewed(XArtifactInfo to, XUserInfo byUser) {
        // Not implemented
    }

    @Override
    public void notifyArtifactUpdated(XArtifactInfo to) {
        ObjectType type = ObjectType.findTypeById(to.ObjectType);

        getActivityStackProxy().onArtifactUpdated(to, type);
    }

}
