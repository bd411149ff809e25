/*
 * Two channel access types, each carrying the lowercase string used to read and write it.
 */
package oracle.webcenter.sync.data;

import org.apache.commons.lang3.StringUtils;

public enum ChannelAccessTypeEnum
{
PUBLIC_CHANNEL("public"), SECURE_CHANNEL("secure");

private String stringValue;

  private ChannelAccessTypeEnum(String stringValue) 
  {
    this.stringValue = stringValue;
  }

  public String stringValue() { return stringValue; }

  public final static ChannelAccessTypeEnum parseString(String stringValue)
  {
    // Only an exact, case-sensitive "secure" gives SECURE_CHANNEL. Null, "Secure" or any other
    // text falls back to PUBLIC_CHANNEL.
    return StringUtils.equals(stringValue, SECURE_CHANNEL.stringValue()) ? SECURE_CHANNEL : PUBLIC_CHANNEL;
  }
}
