/*
 * Builds, once per process, a lookup of the countries that have a flag image bundled with the app.
 * The private constructor splits each "Name:CODE" entry of the static countries table and asks
 * getId for a drawable named flg_ plus the lowercased code. It keeps only the entries whose
 * drawable exists and stores each resulting CountryItem in two maps, one keyed by display name and
 * one by country code. Callers reach the maps through getInstance, which creates the object on
 * first use, and then through getList, getMatchForCode or getMatchForDisplayName.
 */
package com.oracle.ccs.documents.android.users;

import com.oracle.webcenter.cloud.documents.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class CountryList
{
    //array of countries in the form of:  {country name:country ISO 3166-1 code}
    static String [] countries = {"Afghanistan:AF", "Albania:AL", "Algeria:DZ", "Andorra:AD", "Angola:AO", "Anguilla:AI", "Antarctica:AQ",
         "Antigua and Barbuda:AG", "Argentina:AR", "Armenia:AM", "Aruba:AW", "Australia:AU", "Austria:AT", "Azerbaijan:AZ", "Bahamas:BS", "Bahrain:BH",
          "Bangladesh:BD", "Barbados:BB", "Belarus:BY", "Belgium:BE", "Belize:BZ", "Benin:BJ", "Bermuda:BM", "Bhutan:BT", "Bolivia:BO",
          "Bonaire, Sint Eustatius, and Saba:BQ", "Bosnia and Herzegovina:BA", "Botswana:BW", "Bouvet Island:BV", "Brazil:BR", "British Indian Ocean Territory:IO",
          "British Virgin Islands:VG", "Brunei:BN", "Bulgaria:BG", "Burkina Faso:BF", "Burundi:BI", "Cabo Verde:CV", "Cambodia:KH", "Cameroon:CM", "Canada:CA",
          "Cayman Islands:KY", "Central African Republic:CF", "Chad:TD", "Chile:CL", "China:CN", "Christmas Island:CX", "Cocos (Keeling) Islands:CC", "Colombia:CO",
          "Comoros:KM", "Congo Republic:CG", "Cook Islands:CK", "Costa Rica:CR", "Croatia:HR", "Cuba:CU", "Curaçao:CW", "Cyprus:CY", "Czechia:CZ", "DR Congo:CD",
          "Denmark:DK", "Djibouti:DJ", "Dominica:DM", "Dominican Republic:DO", "Ecuador:EC", "Egypt:EG", "El Salvador:SV", "Equatorial Guinea:GQ", "Eritrea:ER", "Estonia:EE",
          "Eswatini:SZ", "Ethiopia:ET", "Falkland Islands:FK", "Faroe Islands:FO", "Federated States of Micronesia:FM", "Fiji:FJ", "Finland:FI", "France:FR",
          "French Guiana:GF", "French Polynesia:PF", "French Southern Territories:TF", "Gabon:GA", "Gambia:GM", "Georgia:GE", "Germany:DE", "Ghana:GH", "Gibraltar:GI",
          "Greece:GR", "Greenland:GL", "Grenada:GD", "Guadeloupe:GP", "Guam:GU", "Guatemala:GT", "Guernsey:GG", "Guinea:GN", "Guinea-Bissau:GW", "Guyana:GY", "Haiti:HT",
          "Heard and McDonald Islands:HM", "Honduras:HN", "Hong Kong:HK", "Hungary:HU", "Iceland:IS", "India:IN", "Indonesia:ID", "Iraq:IQ", "Ireland:IE", "Isle of Man:IM",
          "Israel:IL", "Italy:IT", "Ivory Coast:CI", "Jamaica:JM", "Japan:JP", "Jersey:JE", "Jordan:JO", "Kazakhstan:KZ", "Kenya:KE", "Kiribati:KI", "Kosovo:XK", "Kuwait:KW",
          "Kyrgyzstan:KG", "Laos:LA", "Latvia:LV", "Lebanon:LB", "Lesotho:LS", "Liberia:LR", "Libya:LY", "Liechtenstein:LI", "Lithuania:LT", "Luxembourg:LU", "Macao:MO",
          "Madagascar:MG", "Malawi:MW", "Malaysia:MY", "Maldives:MV", "Mali:ML", "Malta:MT", "Marshall Islands:MH", "Martinique:MQ", "Mauritania:MR", "Mauritius:MU", "Mayotte:YT",
          "Mexico:MX", "Moldova:MD", "Monaco:MC", "Mongolia:MN", "Montenegro:ME", "Montserrat:MS", "Morocco:MA", "Mozambique:MZ", "Myanmar:MM", "Namibia:NA", "Nauru:NR",
          "Nepal:NP", "Netherlands:NL", "New Caledonia:NC", "New Zealand:NZ", "Nicaragua:NI", "Niger:NE", "Nigeria:NG", "Niue:NU", "Norfolk Island:NF", "North Macedonia:MK",
          "Northern Mariana Islands:MP", "Norway:NO", "Oman:OM", "Pakistan:PK", "Palau:PW", "Palestine:PS", "Panama:PA", "Papua New Guinea:PG", "Paraguay:PY", "Peru:PE",
          "Philippines:PH", "Pitcairn Islands:PN", "Poland:PL", "Portugal:PT", "Puerto Rico:PR", "Qatar:QA", "Romania:RO", "Russia:RU", "Rwanda:RW", "Réunion:RE",
          "Saint Barthélemy:BL", "Saint Helena:SH", "Saint Lucia:LC", "Saint Martin:MF", "Saint Pierre and Miquelon:PM", "Samoa:WS", "San Marino:SM", "Saudi Arabia:SA",
          "Senegal:SN", "Serbia:RS", "Seychelles:SC", "Sierra Leone:SL", "Singapore:SG", "Sint Maarten:SX", "Slovakia:SK", "Slovenia:SI", "Solomon Islands:SB", "Somalia:SO",
          "South Africa:ZA", "South Georgia and the South Sandwich Islands:GS", "South Korea:KR", "South Sudan:SS", "Spain:ES", "Sri Lanka:LK", "St Kitts and Nevis:KN",
          "St Vincent and Grenadines:VC", "Sudan:SD", "Suriname:SR", "Svalbard and Jan Mayen:SJ", "Sweden:SE", "Switzerland:CH", "Syria:SY", "São Tomé and Príncipe:ST",
          "Taiwan:TW", "Tajikistan:TJ", "Tanzania:TZ", "Thailand:TH", "Timor-Leste:TL", "Togo:TG", "Tokelau:TK", "Tonga:TO", "Trinidad and Tobago:TT", "Tunisia:TN",
          "Turkey:TR", "Turkmenistan:TM", "Turks and Caicos Islands:TC", "Tuvalu:TV", "U.S. Outlying Islands:UM", "U.S. Virgin Islands:VI", "Uganda:UG", "Ukraine:UA",
          "United Arab Emirates:AE", "United Kingdom:GB", "United States:US", "Uruguay:UY", "Uzbekistan:UZ", "Vanuatu:VU", "Vatican City:VA", "Venezuela:VE", "Vietnam:VN",
          "Wallis and Futuna:WF", "Western Sahara:EH", "Yemen:YE", "Zambia:ZM", "Zimbabwe:ZW", "Åland Islands:AX"};

    //The country list is a lazily created singleton.
    private static CountryList INSTANCE = null;

    /**
     * Creates the list on the first call and returns that same object on later calls, so the
     * reflection scan in the constructor runs once.
     */
    public static CountryList getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new CountryList();
        }
        return INSTANCE;
    }

    /**
     * Maps each display name to its item; a later table entry with the same display name would
     * replace an earlier one.
     */
    private Map <String, CountryItem> displayNameMap = new HashMap<>();
    /**
     * Maps each country code, exactly as written in the table (upper case), to its item; this map
     * is also the source of getList.
     */
    private Map <String, CountryItem> codeMap = new HashMap<>();
    private CountryList()
    {
        StringTokenizer st;

        /** For each item in the countries array, create a CountryItem and store both the display name and the country code
         */
        for(String s:countries)
        {
            // Splits only on the colon, so "Bonaire, Sint Eustatius, and Saba:BQ" yields two
            // tokens, because commas are not delimiters.
            st = new StringTokenizer(s, ":");
            // An entry that doesn't split into exactly one name and one code is skipped.
            if(st.countTokens()==2)
            {
                String countryDisplayName = st.nextToken();
                String countryCode = st.nextToken();

                //Using the country code, search the resources to see if there is a flag drawable that goes with it, and create the CountryItem.
                //Any items where the drawable doesn't exist are skipped.
                int resourceId = getId ("flg_"+countryCode.toLowerCase(Locale.ROOT), R.drawable.class);
                if(resourceId!=0)
                {
                    CountryItem item = new CountryItem(countryDisplayName, countryCode, resourceId);
                    displayNameMap.put(item.getDisplayName(), item);
                    codeMap.put(countryCode, item);
                }
            }
        }
    }

    /**

     If a resource exists, function returns its identifier; if not - 0 will be returned.
     @param resourceName name of resource to find identifier for
     @param c type of resource (drawable, strings, menu, view etc)
     @return identifier of existing resource
     */
    int getId(String resourceName, Class<?> c)
    {

        try
        {
            // Looks the name up by reflection as a declared field of the given resource class,
            // e.g. "flg_us" on R.drawable.class. Any failure, such as NoSuchFieldException for a
            // country without a flag, becomes 0, which the constructor treats as absent.
            Field idField = c.getDeclaredField(resourceName);
            // Resource id fields are static, so the object argument to getInt is ignored and the
            // field's int value is returned.
            return idField.getInt(idField);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Returns a new list of every kept country. Its order follows HashMap iteration and is
     * therefore unspecified rather than the order of the countries table.
     */
    public List<CountryItem> getList()
    {
        return new ArrayList<CountryItem>(codeMap.values());
    }

    /**
     * Exact, case-sensitive match on the code: "US" finds United States, while "us" returns null,
     * as does any code whose flag drawable was missing.
     */
    public CountryItem getMatchForCode(String lookFor)
    {
        return codeMap.get(lookFor);
    }

    /**
     * Exact match on the display name as stored in the item; an unknown or flagless name yields
     * null.
     */
    public CountryItem getMatchForDisplayName(String lookFor)
    {
        return displayNameMap.get(lookFor);
    }
}
