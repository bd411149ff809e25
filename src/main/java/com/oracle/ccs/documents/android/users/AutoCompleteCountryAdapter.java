/*
 * Feeds the shared CountryList to an auto-complete field and renders each country as a name with
 * its flag icon. The filter rebuilds the adapter contents from the full list on every query, so
 * narrowing and widening the typed text both work. A chosen item turns into its display name,
 * which AutoCountryValidator can then match.
 */
package com.oracle.ccs.documents.android.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutoCompleteCountryAdapter extends ArrayAdapter<CountryItem>
{

  public AutoCompleteCountryAdapter(Context context)
  {
    // Starts with every country; the resource id is 0 because getView inflates
    // country_spinner_item itself.
    super(context, 0, CountryList.getInstance().getList());
  }

  public Filter getFilter()
  {
    return countryFilter;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    Object oConvertView;
    // Reuses the recycled row when one is given and inflates a new one only otherwise.
    if(convertView == null)
      oConvertView = LayoutInflater.from(getContext()).inflate(R.layout.country_spinner_item, parent, false);
    else
      oConvertView = convertView;
    TextView tvName = (TextView)((View) (oConvertView)).findViewById(R.id.country_text);
    ImageView imageViewFlag = (ImageView)((View) (oConvertView)).findViewById(R.id.country_flag_icon);
    CountryItem countryItem = getItem(position);
    // A null item leaves the row's previous text and flag in place.
    if(countryItem != null)
    {
      tvName.setText(countryItem.getDisplayName());
      imageViewFlag.setImageResource(countryItem.resourceId);
    }
    return ((View) (oConvertView));
  }

  private Filter countryFilter = new Filter()
  {
    // Matches countries whose name or code starts with the typed text
    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint)
    {
      Filter.FilterResults results = new Filter.FilterResults();
      List<CountryItem> filtered = new ArrayList<>();
      List<CountryItem> allCountries = CountryList.getInstance().getList();
      // A null or empty constraint yields the whole list.
      if(constraint != null && constraint.length() != 0)
      {
        // Lower-cased then trimmed: typing " Fr " gives the prefix "fr", which matches any country
        // whose name or code begins with "fr".
        String prefix = constraint.toString().toLowerCase(Locale.ROOT).trim();
        for(CountryItem item : allCountries)
        {
          if(item.name.toLowerCase(Locale.ROOT).startsWith(prefix) || item.code.toLowerCase(Locale.ROOT).startsWith(prefix))
            filtered.add(item);
        }
      } else
      {
        filtered.addAll(allCountries);
      }
      results.values = filtered;
      results.count = filtered.size();
      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results)
    {
      // Replaces the adapter's items with the filtered list and redraws the dropdown.
      clear();
      addAll((List<CountryItem>)results.values);
      notifyDataSetChanged();
    }

    @Override
    public CharSequence convertResultToString(Object resultValue)
    {
      // The text put into the field on selection is the display name, the same form the validator
      // looks up.
      return ((CountryItem)resultValue).getDisplayName();
    }
  };
}
