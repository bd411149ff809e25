/*
 * Holds a channel token's key, name, value and expiration date. All four are set once in the
 * constructor, and there are no setters. Nothing is validated, so any of them may be null.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;

public class ChannelToken
{
    
    private String key;
    private String name;
    private String value;
    private Calendar expirationDate;

    public ChannelToken(String key, String name, String value, Calendar expirationDate)
    {
        this.key = key;
        this.name = name;
        this.value = value;
        this.expirationDate = expirationDate;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public Calendar getExpirationDate()
    {
        return expirationDate;
    }
}
