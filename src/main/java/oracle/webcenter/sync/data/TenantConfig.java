/*
 * Holds tenant limits: a maximum file size, a read-only set of blocked extensions and public-link
 * settings. The extension set is normalized once in the constructor.
 */
package oracle.webcenter.sync.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TenantConfig {

  private final long maxFileSize;
  private final Set<String> extensionBlacklist;
  private LinkRole maxPublicLinkRole;
  private boolean allowPublicLinks;


  public TenantConfig( final long maxFileSize, final String[] extensions, final LinkRole maxPublicLinkRole, final boolean allowPublicLinks ) {
    this.maxFileSize = maxFileSize;
    // Each extension is lower-cased with the US locale, so "EXE" and "exe" collapse into one
    // entry. Callers must lower-case a value before checking membership. Null or empty input
    // yields an immutable empty set.
    if( extensions != null && extensions.length > 0 ) {
      final Set<String> extensionSet = new HashSet<String>( extensions.length );
      for( final String extension : extensions ) {
        extensionSet.add( extension.toLowerCase( Locale.US ) );
      }
      this.extensionBlacklist = Collections.unmodifiableSet( extensionSet );
    } else {
      this.extensionBlacklist = Collections.emptySet();
    }
    this.maxPublicLinkRole = maxPublicLinkRole;
    this.allowPublicLinks = allowPublicLinks;
  }

  public long getMaxFileSize() {
    return maxFileSize;
  }

  public Set<String> getExtensionBlacklist() {
    return extensionBlacklist;
  }

  public LinkRole getMaxPublicLinkRole() {
    return maxPublicLinkRole;
  }

  public boolean allowPublicLinks() {
    return allowPublicLinks;
  }

}
