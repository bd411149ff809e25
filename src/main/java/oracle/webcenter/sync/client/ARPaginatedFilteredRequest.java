/*
 * A paginated, filtered request carrying a public repository ID, which the no-argument constructor
 * leaves null.
 */
package oracle.webcenter.sync.client;

public class ARPaginatedFilteredRequest<T extends  ARPaginatedFilteredRequest> extends PaginatedFilteredRequest<T>
{

   public String repositoryId;

   public ARPaginatedFilteredRequest() {
   }

   public ARPaginatedFilteredRequest(String repositoryId) {
      this.repositoryId = repositoryId;
   }


}
