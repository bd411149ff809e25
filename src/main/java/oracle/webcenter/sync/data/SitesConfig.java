/*
 * Immutable pair, fixed at construction, of a site-domain string and a flag telling whether a
 * template is configured.
 */
package oracle.webcenter.sync.data;

public class SitesConfig {

  private final String ssSiteDomain;
  private final boolean ssTemplateConfigured;

  public SitesConfig(String ssSiteDomain, boolean ssTemplateConfigured) {
    this.ssSiteDomain = ssSiteDomain;
    this.ssTemplateConfigured = ssTemplateConfigured;
  }

  public String getSsSiteDomain() {
    return ssSiteDomain;
  }

  public boolean isSsTemplateConfigured() {
    return ssTemplateConfigured;
  }
}
