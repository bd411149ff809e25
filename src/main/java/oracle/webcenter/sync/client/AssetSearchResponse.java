/*
 * Declares an empty response type with no fields or methods.
 */
package oracle.webcenter.sync.client;

public class AssetSearchResponse {


}
