/*
 * Declares an empty placeholder class with no fields or methods.
 */
package com.oracle.ccs.documents.android.session.oauth2.service.browser.future;

public class CustomTabManagerFuture {
}
