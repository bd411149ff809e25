/*
 * Carries the language list retrieved for a repository, together with that repository's id, in
 * public final fields.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import oracle.webcenter.sync.data.ARLanguageList;

public class LanguagesRetrievedEvent
{
    public final ARLanguageList languages;
    public final String repositoryId;

    public LanguagesRetrievedEvent(String repositoryId, ARLanguageList languages)
    {
        this.languages = languages;
        this.repositoryId = repositoryId;
    }
}
