/*
 * Carries a language list together with the id of the repository it was fetched for.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import oracle.webcenter.sync.data.ARLanguageList;

public class LanguagesRetrievedEvent {

	public final ARLanguageList languages;
	public final String repositoryId;

	public LanguagesRetrievedEvent(String repositoryId, ARLanguageList l) {
		languages = l;
		this.repositoryId = repositoryId;
	}

}
