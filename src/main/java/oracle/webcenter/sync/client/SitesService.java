package oracle.webcenter.sync.client;

import java.util.Collection;

import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Site;

/**
 * Public interface for accessing WebCenter Sites Explorer features
 */
public interface SitesService {

	/**
	 * Activate a theme to be imported to WebCenter Sites
	 *
	 * @param themeId The ID of the theme to activate
	 */
	public abstract void activateTheme(final String themeId);

	/**
	 * Returns all available components in the provided folder structure.
	 *
	 * @param root          The ID of the folder level to start the browse from
	 * @param datePattern   Optional pattern that filters the result set by modified date. <code>datePattern</code>
	 *                      format: (&gt; or &lt; validDateString) or (validDateString1..validDateString2), for
	 *                      example: "&gt;04/10/2014".
	 * @param sortField     The name of the field to sort by.
	 * @param sortDirection The direction to sort by (asc or desc)
	 * @return A collection of all found components
	 */
	public abstract Collection<Site> browseComponents(final String root,
	                                                  final String datePattern,
	                                                  final String sortField,
	                                                  final String sortDirection);

	/**
	 * Browses the available templates that WebCenter Sites can import at the given folder structure.
	 *
	 * @param root          The ID of the folder level to start the browse from.
	 * @param filterPattern Optional pattern that filters the result set by name and modified date.
	 * @param sortField     The name of the field to sort by.
	 * @param sortDirection The direction to sort by (asc or desc)
	 * @return A collection of all found items
	 */
	public abstract Collection<Site> browseSiteTemplates(final String root,
	                                                     final String filterPattern,
	                                                     final String sortField,
	                                                     final String sortDirection);

	/**
	 * Browses the sites collection.
	 *
	 * @param root             The ID of the folder level to start the browse from
	 * @param datePattern      Optional pattern that filters the result set by modified date. <code>datePattern</code>
	 *                         format: (&gt; or &lt; validDateString) or (validDateString1..validDateString2), for
	 *                         example: "&gt;04/10/2014".
	 * @param sortField        The name of the field to sort by.
	 * @param sortDirection    The direction to sort by (asc or desc)
	 * @param includedChildren If set to <code>true</code>, include sub-sites; otherwise, return only root sites
	 * @param excludeDetails   Whether to leave details out of the result
	 * @return A collection of all found sites
	 */
	public abstract Collection<Site> browseSites(final String root,
	                                             final String datePattern,
	                                             final String sortField,
	                                             final String sortDirection,
	                                             final Boolean includedChildren,
	                                             final Boolean excludeDetails);

	/**
	 * Browse the available WebCenter Sites importable templates in a page of the collection.
	 *
	 * @param siteId   The ID of the site to get a theme template
	 * @param pageSize The number of possible choices to be returned in the page
	 * @deprecated Has been moved to FolderJobsService
	 */
	@Deprecated
	public abstract Collection<Site> browseThemeTemplates(final String siteId,
	                                                      final String pageSize);

	/**
	 * Browses the available WebCenter Sites importable themes in a page of the collection.
	 *
	 * @param offset        The zero-based index of the first item to return.
	 * @param limit         The maximum number of items to return.
	 * @param sortField     The name of the field to sort by
	 * @param sortDirection The direction to sort by (asc or desc)
	 * @param filterPattern Optional pattern that filters the result set by name and modified date.
	 * @param appId         The site id.
	 */
	public abstract Collection<Site> browseThemes(final Integer offset,
	                                              final Integer limit,
	                                              final String sortField,
	                                              final String sortDirection,
	                                              final String filterPattern,
	                                              final String appId);

	/**
	 * Copies a site in WebCenter Sites to a known parent folder.
	 * @param sourceId A site, page, component, or theme item in WebCenter Sites.
	 * @param parentId The ID of a site or page in WebCenter Sites to which to copy the item.
	 * @param name The name for the new folder to create for the result.
	 * @return the new folder.
	 */
	public abstract Folder copySite(final String sourceId,
	                                final String parentId,
	                                final String name);

	/**
	 * Copies multiple sites in WebCenter Sites to a known parent folder.
	 * @param sourceId     Source ID of the site, page, component, or theme item in WebCenter Sites.
	 * @param parentId     Target parent ID of site or page in WebCenter Sites.
	 * @param filterString Optional filter by date: &lt; &gt; or between dates (1..2).
	 * @param pageSize     Number of items per page.
	 * @param page         The page to return.
	 * @return The copied sites.
	 */
	public abstract Collection<Site> copySites(final String sourceId,
	                                           final String parentId,
	                                           final String filterString,
	                                           final Integer pageSize,
	                                           final Integer page);

	/**
	 * Copy a theme to a WebCenter Sites project.
	 *
	 * @param themeId The ID of the theme to copy
	 * @param siteId  The ID of the site to copy the theme to
	 * @param name    Target destination name
	 */
	public abstract Collection<Site> copyThemes(final String themeId,
	                                            final String siteId,
	                                            final String name);

	/**
	 * Creates an empty WebCenter Sites app.
	 * @param parentSiteId The existing site ID for referring site (optional, include ID of site to add the new site
	 *                     as a sub-site)
	 * @param name         The name for the new app
	 * @return the new app
	 */
	public abstract Site createEmptyApp(final String parentSiteId, final String name);

	/**
	 * Create an empty theme folder for import to WebCenter Sites
	 *
	 * @param parentSiteId The existing site ID for referring site
	 * @param name         Theme name
	 * @deprecated No longer supported
	 */
	@Deprecated
	public abstract Site createEmptyTheme(final String parentSiteId, final String name);

	/**
	 * Creates a local component for WebCenter Sites associated with a documents folder.
	 * @param parentSiteId The ID of the parent site
	 * @param name         The name of the component
	 * @return the new component
	 */
	public abstract Site createLocalComponent(final String parentSiteId, final String name);

	/**
	 * Create a site from a theme structure.
	 *
	 * @param themeId The ID of the theme to copy
	 * @param siteId  The ID of the site to copy the theme to
	 * @param name    Target destination name
	 * @param type    The type of the site to create
	 * @return the new folder
	 * @deprecated Has been moved to FolderJobsService
	 */
	@Deprecated
	public abstract Folder createSiteFromTheme(final String themeId,
	                                           final String siteId,
	                                           final String name,
	                                           final String type);

	/**
	 * Copies a site to a known parent folder as a template.
	 * @param sourceId The site ID to copy.
	 * @param parentId The ID of the parent site.
	 * @param name     The name for the new folder to create for the result.
	 * @return the new folder.
	 */
	public abstract Folder createSiteTemplate(final String sourceId,
	                                          final String parentId,
	                                          final String name);

	/**
	 * Creates a theme from template.
	 *
	 * @return the new theme
	 * @deprecated No longer supported
	 */
	@Deprecated
	public abstract Site createThemeFromTemplate(final String templateId,
	                                             final String siteId,
	                                             final String name);

	/**
	 * Browses the runtime WebCenter Sites collection according to the provided filter values.
	 *
	 * @param root             The ID of the folder level to start the browse from
	 * @param datePattern      Optional pattern that filters the result set by modified date. <code>datePattern</code>
	 *                         format: (&gt; or &lt; validDateString) or (validDateString1..validDateString2), for
	 *                         example: "&gt;04/10/2014".
	 * @param sortField        The name of the field to sort by.
	 * @param sortDirection    The direction to sort by (asc or desc)
	 * @param excludeDetails   Whether to leave details out of the result
	 * @param includedChildren If set to true sub-items are added to the returned structure
	 * @return A collection of runtime WebCenter Sites assets
	 */
	public abstract Collection<Site> getRuntimeSites(final String root,
	                                                 final String datePattern,
	                                                 final String sortField,
	                                                 final String sortDirection,
	                                                 final Boolean excludeDetails,
	                                                 final Boolean includedChildren);

	/**
	 * Returns the site icon
	 *
	 * @param siteId The ID of the site item to get the icon
	 */
	public abstract FileContent getSiteIcon(final String siteId);

	/**
	 * Returns the site thumbnail
	 *
	 * @param siteId The ID of the site item to get the thumbnail
	 */
	public abstract FileContent getSiteThumbnail(final String siteId);

	/**
	 * Returns the container and theme template folders for the completed template import job.
	 * @param id The job ID from importTemplatePackage.
	 * @return The newly created folders
	 */
	public abstract TemplatePackageImport getTemplatePackageForImportJob(final String id);

	/**
	 * Imports a WebCenter Sites Template Package archive into the local folder structure.
	 * @param id         The ID of the folder with the extracted archive.
	 * @param themeName  A name for the theme.
	 * @param parentId   The ID where the new template folder is to be created.
	 * @param packageId  The user-specified name of the result set.
	 * @param template   A folder name to use for the template package.
	 * @param desc       An optional description for the template archive.
	 * @param overwrite  When true, updates files that already exist in the target folders.
	 * @return The ID of the import job, to be passed to getTemplatePackageForImportJob.
	 */
	public abstract String importTemplatePackage(final String id,
	                                             final String themeName,
	                                             final String parentId,
	                                             final String packageId,
	                                             final String template,
	                                             final String desc,
	                                             final Boolean overwrite);

	/**
	 * Moves an item to the special trash folder.
	 *
	 * @param trashFolderId The ID of the trash folder in Oracle WebCenter Sites.
	 * @param appId         The ID of the item to be moved in Oracle WebCenter Sites.
	 */
	public abstract void moveToTrash(final String trashFolderId,
	                                 final String appId);

	/**
	 * Restores an item from the trash folder into a valid parent item in WebCenter Sites.
	 * @param sourceId       The ID of the source item.
	 * @param parentId       The ID of a parent object in Oracle WebCenter Sites.
	 * @param appId          The ID of an item to restore in Oracle WebCenter Sites.
	 * @param trashFolder    The trash folder to restore from.
	 * @param excludeDetails Field names to exclude from the result set.
	 */
	public abstract void restoreFromTrash(final String sourceId,
	                                      final String parentId,
	                                      final String appId,
	                                      final String trashFolder,
	                                      final String excludeDetails);

	/**
	 * Sets the read timeout used for Sites requests.
	 */
	public abstract void setSitesReadTimeout(int readTimeout);

	/**
	 * Content structure returned from the import operation of a template package archive.
	 */
	class TemplatePackageImport {
		/**
		 * Both fields are final and set only by the constructor, so an instance never changes
		 * after it is built. The class sits inside an interface, which makes it implicitly public
		 * and static, so it can be created without a SitesService instance.
		 */
		private final Folder template;
		private final Folder theme;

		/**
		 * Neither argument is checked, so either folder may be null if the caller passes null.
		 */
		public TemplatePackageImport(Folder template, Folder theme) {
			this.template = template;
			this.theme = theme;
		}

		/**
		 * Returns the stored Folder reference itself, so changes made through it are visible to
		 * every holder of this instance.
		 */
		public Folder getTemplate() {
			return template;
		}

		/**
		 * Returns the stored Folder reference itself, the same way getTemplate does.
		 */
		public Folder getTheme() {
			return theme;
		}
	}
}
