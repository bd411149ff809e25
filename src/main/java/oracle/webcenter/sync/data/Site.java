/*
 * A Folder subtype for sites that always reports itself as a site folder. It carries a secure-site
 * flag and two runtime URLs. The URLs start as "", and their setters turn null into "", so the
 * getters never return null.
 */
package oracle.webcenter.sync.data;

public final class Site extends Folder {

  private boolean isSecureSite;
  private String runtimeSiteUrl = "";
  private String runtimeMobileSiteUrl = "";

  public Site( final String id, final String name ) {
    super( id, name );
  }

  @Override
  public boolean isSecureSite() {
    return isSecureSite;
  }

  public void setSecureSite( final boolean isSecureSite ) {
    this.isSecureSite = isSecureSite;
  }

  public String getRuntimeSiteUrl() {
    return runtimeSiteUrl;
  }

  public void setRuntimeSiteUrl( final String runtimeSiteUrl ) {
    this.runtimeSiteUrl = runtimeSiteUrl == null ? "" : runtimeSiteUrl;
  }

  public String getRuntimeMobileSiteUrl() {
    return runtimeMobileSiteUrl;
  }

  public void setRuntimeMobileSiteUrl( final String runtimeMobileSiteUrl ) {
    this.runtimeMobileSiteUrl = runtimeMobileSiteUrl == null ? "" : runtimeMobileSiteUrl;
  }

  @Override
  public boolean isSiteFolder() {
    return true;
  }
}
