/*
 * Accepts text only when CountryList finds a country with that display name; fixText clears any
 * rejected text to empty.
 */
package com.oracle.ccs.documents.android.users;

import android.widget.AutoCompleteTextView;

class AutoCountryValidator
    implements AutoCompleteTextView.Validator
{

  AutoCountryValidator()
  {
  }

  public boolean isValid(CharSequence text)
  {
    CountryList countryList = CountryList.getInstance();
    return countryList.getMatchForDisplayName(text.toString()) != null;
  }

  public CharSequence fixText(CharSequence text)
  {
    return "";
  }
}
