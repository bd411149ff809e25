/*
 * A final concrete search request that fixes the self type to DAMSearchRequest; damSearch()
 * returns a new default instance.
 */
package oracle.webcenter.sync.client;

public final class DAMSearchRequest extends AbstractDAMSearchRequest<DAMSearchRequest> {

  public static DAMSearchRequest damSearch() {
    return new DAMSearchRequest();
  }

}
