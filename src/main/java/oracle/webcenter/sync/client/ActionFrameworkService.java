/*
 * Declares lookups returning AFApplicationInfo lists: all applications, or only enabled ones.
 */
package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.AFApplicationInfo;

public interface ActionFrameworkService
{
   List<AFApplicationInfo> getAllAFApplications();

   List<AFApplicationInfo> getEnabledAFApplications();
}
