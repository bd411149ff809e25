/*
 * Holds the annotations of one file revision and builds indexes over them once, in the
 * constructor: by annotation id, by zero-based page, and by creator. It also builds a list of
 * creators with the current user first. If the constructor sorts, it does so before indexing, so
 * the per-page and per-user lists follow the sorted order. The other methods are lookups over
 * these maps, the page info map and the flags passed in.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.api.SyncClientManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;
import oracle.webcenter.sync.data.AnnotationInfoBitmap;
import oracle.webcenter.sync.data.AnnotationInfoContentItem;
import oracle.webcenter.sync.data.AnnotationInfoOIT;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.User;

public class RetrievedAnnotations implements Serializable {

    private final boolean renderAnnotationsImmediately;
    private final ResourceId fileResourceId;
    private final String revisionId;
    /**
     * This is the caller's list itself, not a copy, so sorting reorders the caller's list too.
     */
    private final List<Annotation> annotations;
    /**
     * Keys are zero-based; an annotation on page 1 is stored under key 0. The map is filled only
     * when itemHasPages is true.
     */
    private final HashMap<Integer, List<Annotation>> annotationsByPage;
    private final Map<String, Annotation> annotationById;
    /**
     * May be null, in which case getPageInfo always returns null.
     */
    private Map<Integer, Integer[]> filePagesInfo;
    /**
     * Ordered with the current user first, then the other creators by name.
     */
    private ArrayList<User> annotationsUsers = new ArrayList<User>();
    private boolean disableAnnotationsMode;
    private HashMap<String, List<String>> userAnnotations;
    private boolean itemHasPages;
    /**
     * Stored as given; nothing in this class reads it.
     */
    public Map<String,String> msgIdToAnnotationId;


    /**
     * With doSorting false or a null comparator, the indexes keep the input order.
     */
    public RetrievedAnnotations(ResourceId fileResourceId, String revisionId, List<Annotation> annotations, Map<String,String> msgIdToAnnotationId, boolean renderAnnotationsImmediately, Map<Integer, Integer[]> filePagesInfo, boolean disableAnnotationsMode, boolean doSorting, Comparator comparatorType, boolean itemHasPages) {
        this.renderAnnotationsImmediately = renderAnnotationsImmediately;
        this.fileResourceId = fileResourceId;
        this.revisionId = revisionId;
        this.annotations = annotations;
        this.annotationsByPage = new HashMap<Integer, List<Annotation>>();
        this.annotationById = new HashMap<String, Annotation>(annotations.size());
        this.filePagesInfo = filePagesInfo;
        this.disableAnnotationsMode = disableAnnotationsMode;
        this.itemHasPages = itemHasPages;
        this.userAnnotations = new HashMap<String, List<String>>(); // value can't be empty
        this.msgIdToAnnotationId = msgIdToAnnotationId;

        //Sort and order annotations if a valid comparator is provided
        if (doSorting && comparatorType != null) {
            sortAnnotations(comparatorType);
        }
        initAnnotationMaps();
    }

    /**
     * Sort annotations given a comparator
     */
    public void sortAnnotations(Comparator comparatorType) {
        debugOutputAnnotationsPositions("Annotations Orders BEFORE sorting", annotations);
        // Only the main list is reordered; the page and user lists built in the constructor keep
        // their earlier order.
        Collections.sort(annotations, comparatorType);
        debugOutputAnnotationsPositions("Annotations Orders AFTER sorting", annotations);
    }

    /**
     * A single pass over the annotations fills all three maps and gathers the creators.
     */
    private void initAnnotationMaps() {

        User currentUser = null;
        Set<User> users = new HashSet<User>();
        for (Annotation annotation : this.annotations) {

            this.annotationById.put(annotation.getAnnotationId(), annotation);
            if (itemHasPages) {
                // The server page number is shifted down by one; for example, page 3 is stored
                // under key 2.
                int pageNumber = annotation.getPageNumber() - 1;
                List<Annotation> annotations = this.annotationsByPage.get(pageNumber);
                if (annotations == null) {
                    annotations = new ArrayList<Annotation>();
                    this.annotationsByPage.put(pageNumber, annotations);
                }
                annotations.add(annotation);
            }

            String creatorId = annotation.getAnnotationCreator().getId();

            List<String> usersAnnotations = userAnnotations.get(creatorId);

            // The first annotation by a creator starts that creator's list, so a stored list is
            // never empty.
            if (usersAnnotations == null) {
                usersAnnotations = new ArrayList<String>();
            }

            usersAnnotations.add(annotation.getAnnotationId());
            userAnnotations.put(creatorId, usersAnnotations);

            User creator = annotation.getAnnotationCreator();
            // Each annotation asks the sync client whether its creator is the current user, so a
            // client must be available when this object is built.
            if (SyncClientManager.getClient().getUserService().isCurrentUser(creator)) {
                // The current user is kept apart from the set so that they can be placed first
                // later; if they made several annotations, the creator object from the last one is
                // kept.
                currentUser = creator;
            } else {
                users.add(creator);
            }
        }

        List<User> usersSorted = new ArrayList<User>(users);

        // The comparison ignores case, so "bob" sorts before "Carol".
        Collections.sort(usersSorted, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                String user1name = user1.getName();
                String user2name = user2.getName();

                //ascending order
                return user1name.compareToIgnoreCase(user2name);
            }
        });

        // Example: the current user Zed plus the other creators Amy and Bob gives [Zed, Amy, Bob].
        if (currentUser != null) {
            annotationsUsers.add(currentUser);
            annotationsUsers.addAll(usersSorted);
        } else {
            // With no current-user annotations, the sorted list itself becomes the creator list.
            annotationsUsers = (ArrayList<User>) usersSorted;
        }
    }

    public boolean isRenderAnnotationsImmediately() {
        return renderAnnotationsImmediately;
    }

    public ResourceId getFileResourceId() {
        return fileResourceId;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public List<Annotation> getAnnotationsForPage(int pageNumber) {
        // Takes a zero-based page key and returns null for a page that has no annotations, or when
        // the item was built without pages.
        return this.annotationsByPage != null ? this.annotationsByPage.get(pageNumber) : null;
    }

    public Annotation getAnnotation(String annotatoinId) {
        return this.annotationById.get(annotatoinId);
    }

    public int getAnnotationsCountForUser(String userId) {
        // Returns 0 for a user who has no annotations; a user with three annotation ids returns 3.
        return this.userAnnotations.containsKey(userId) ? this.userAnnotations.get(userId) != null ? this.userAnnotations.get(userId).size() : 0 : 0;
    }

    public HashMap<String, List<String>> getUserAnnotations() {
        return this.userAnnotations;
    }

    public List<String> getAnnotationsForUser(String userId) {
        // Returns null rather than an empty list for a user who has no annotations.
        return this.userAnnotations.containsKey(userId) ? this.userAnnotations.get(userId) : null;
    }

    public int getTotalAnnotationsCount() {
        return this.annotations.size();
    }

    public ArrayList<User> getAnnotationUsers() {
        return this.annotationsUsers;
    }

    public int getTotalNumberOfUsers() {
        return this.annotationsUsers.size();
    }

    private void debugOutputAnnotationsPositions(String title, List<Annotation> annotations) {
        AnnotationsRendererDelegate.log(title + "\n");

        for(Annotation annotation : annotations) {

            AnnotationInfo annotationInfo = annotation.getAnnotationInfo();
            // OIT infos log their top and left, content items log their field name, and any other
            // info is read as a bitmap's y and x.
            if(annotationInfo instanceof AnnotationInfoOIT) {
                AnnotationsRendererDelegate.log(annotation.getAnnotationId() + "\n"
                        + "\tPage num  = " + annotation.getPageNumber() + "\n"
                        + "\tTop = " + ((AnnotationInfoOIT) annotation.getAnnotationInfo()).getTop() + " Left = " + ((AnnotationInfoOIT) annotation.getAnnotationInfo()).getLeft());

            } else if(annotationInfo instanceof AnnotationInfoContentItem) {

                AnnotationsRendererDelegate.log(annotation.getAnnotationId() + "\n"
                        + "\tField Name  = " + ((AnnotationInfoContentItem)annotation.getAnnotationInfo()).getFieldName());

            } else {

                AnnotationsRendererDelegate.log(annotation.getAnnotationId() + "\n"
                        + "\tPage num  = " + annotation.getPageNumber() + "\n"
                        + "\tY = " + ((AnnotationInfoBitmap) annotation.getAnnotationInfo()).getY() + " X = " + ((AnnotationInfoBitmap) annotation.getAnnotationInfo()).getX());
            }
        }

    }

    /**
     * Looks up the page number exactly as given; returns null when there is no page info map or no
     * entry for that page.
     */
    public Integer[] getPageInfo(int pageNumber) {
        if(this.filePagesInfo != null) {
            return filePagesInfo.get(pageNumber);
        } else {
            return null;
        }
    }

    public boolean isDisableAnnotationsMode() {
        return disableAnnotationsMode;
    }
}
