/*
 * Adds search options to a paginated, filtered request: a root folder, an item type that decides
 * whether files, folders or both are included, and facets that become filters through filter().
 * Every setter returns me() so calls chain.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.SearchResults;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents the framework of a search rest request
 */
public abstract class AbstractSearchRequest<T extends AbstractSearchRequest> extends PaginatedFilteredRequest<T>
{
   public String rootFolder;

   public String type = null;

   public T rootFolder(String folderPath)
   {
      // A blank path clears the root folder to null.
      rootFolder = StringUtils.trimToNull(folderPath);
      return me();
   }

   public T rootFolder(Folder folder)
   {
      // A null folder leaves any earlier root folder in place, while a blank ID clears it.
      if (folder != null)
      {
         rootFolder = StringUtils.trimToNull(folder.getId());
      }
      return me();
   }

   public T applyActiveFacets(Iterable<SearchResults.SearchFacet> facets)
   {
      if (facets != null)
      {
         for (SearchResults.SearchFacet facet : facets)
         {
            if (facet.isActive())
            {
               // Only the first value of each active facet becomes a filter.
               applyFacet(facet, facet.getValues().get(0));
            }
         }
      }
      return me();
   }

   public T applyFacet(SearchResults.SearchFacet facet, SearchResults.SearchFacetValue facetValue)
   {
      if (facet != null && facetValue != null)
      {
         this.filter(facet.getField(), facetValue.getValue());
      }
      return me();
   }

   public T removeFacet(SearchResults.SearchFacet facet)
   {
      if (this.filters != null)
      {
         // With no filters yet this does nothing.
         this.filters.remove(facet.getField());
      }
      return me();
   }

   public T type(String typeName)
   {
      this.type = StringUtils.trimToNull(typeName);
      return me();
   }

   /**
    * With no type both checks are true; a type other than file or folder makes both false.
    */
   public boolean includeFiles()
   {
      return type == null || type.equals("file");
   }

   public boolean includeFolders()
   {
      return type == null || type.equals("folder");
   }
}
