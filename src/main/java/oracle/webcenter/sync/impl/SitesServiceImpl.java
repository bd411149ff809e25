/*
 * Turns site, theme, template, component and trash operations into IDC service requests and maps
 * the replies into Site, Folder, FileContent or job-id values. Each operation builds a request
 * with idcPOST or idcGET, applies the optional sites read timeout, adds required parameters
 * directly and optional ones only when non-null, then executes it. Replies are read by result-set
 * name (SiteInfo, ThemeInfo or AppInfo), and each row is converted through
 * syncClient.itemMapper.siteInfo. An IdcClientException raised inside a request block is rethrown
 * as the exception built by exceptionMapper. setSitesReadTimeout must be called before an
 * operation for that operation to use the timeout.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.SitesService;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Site;
import oracle.webcenter.sync.exception.NotModifiedException;

import org.apache.commons.lang3.StringUtils;

/**
 * The only mutable field declared here is sitesReadTimeout, which each request reads through
 * updateReadTimeout; everything else is fixed at construction.
 */
public class SitesServiceImpl extends BaseService implements SitesService {

    /**
     * Result-set names passed to createSites and createSite to choose which table of the reply
     * holds the rows to map.
     */
    private static final String appInfo = "AppInfo";
    private static final String siteInfo = "SiteInfo";
    private static final String themeInfo = "ThemeInfo";
    /**
     * Per-site metadata result set, read only by createSiteFoldersAll to pick up the secure-site
     * flag.
     */
    private static final String siteMetaCollection = "dSiteMetaCollection";
    private static final String descriptionParameter = "description";
    private static final String itemParameter = "item";
    private static final String nameParameter = "name";
    private static final String siteUrlParameter = "siteUrl";
    /**
     * Prepended to a bare template id in createThemeFromTemplate, so the id "abc" is sent as item
     * "fFolderGUID:SCS:OOTBTHEME:abc".
     */
    private static final String templatePrefix = "fFolderGUID:SCS:OOTBTHEME:";
    private static final String themesSortOrderParameter = "themesSortOrder";
    private static final String themesSortFieldParameter = "themesSortField";

    /**
     * Boxed so that null can mean "not configured"; once set it can be replaced but never cleared
     * back to null.
     */
    private Integer sitesReadTimeout;
    /**
     * Both collaborators are taken from syncClient once, in the constructor, so these references
     * stay fixed for the life of this instance.
     */
    private final ItemsServiceImpl itemsService;
    private final IdMapper idMapper;

    protected SitesServiceImpl(final SyncClientImpl syncClient) {
        super(syncClient);
        itemsService = syncClient.getItemsService();
        idMapper = syncClient.idMapper;
    }

    /**
     * Stores the timeout for requests built afterwards; requests that were already created are not
     * updated.
     */
    @Override
    public void setSitesReadTimeout(final int readTimeout) {
        sitesReadTimeout = readTimeout;
    }

    /**
     * Leaves the builder's own timeout untouched when no sites timeout was set;
     * getTemplatePackageForImportJob does not call this, so job-result lookups keep the builder's
     * timeout.
     */
    private void updateReadTimeout(final IdcRequestBuilder request) {
        if (sitesReadTimeout != null) {
            request.requestResponseTimeout(sitesReadTimeout);
        }
    }

    /**
     * Lists built-in themes from the ThemeInfo rows of the reply, so the collection is empty when
     * the reply has no such rows; a null sortField or sortOrder leaves that parameter off the
     * request.
     */
    @Override
    @Deprecated
    public Collection<Site> browseThemeTemplates(final String sortField,
                                                 final String sortOrder) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_BROWSE_OOTB_THEMES");
            updateReadTimeout(request);

            setOptionalParam(request, themesSortFieldParameter, sortField);
            setOptionalParam(request, themesSortOrderParameter, sortOrder);

            final DataBinder response = request.executeSimple();

            return createSites(response, themeInfo, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error browsing theme templates", e);
        }
    }

    /**
     * The raw template id is qualified with templatePrefix before sending; themeName goes straight
     * to param rather than through setOptionalParam, so it is not filtered for null here.
     */
    @Override
    @Deprecated
    public Site createThemeFromTemplate(final String themeTemplateId,
                                        final String themeName,
                                        final String description) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_COPY_OOTB_THEME");
            updateReadTimeout(request);
            request.param(itemParameter, templatePrefix + themeTemplateId);
            request.param(nameParameter, themeName);
            setOptionalParam(request, descriptionParameter, description);
            final DataBinder response = request.executeSimple();
            // createSite keeps only the first ThemeInfo row; if there is none, iterator().next()
            // throws NoSuchElementException, which the IdcClientException handler does not catch.
            return createSite(response, themeInfo, request.getService());

        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating theme from template", e);
        }
    }

    /**
     * The result is cast to Folder, so this depends on itemMapper.siteInfo returning a Folder for
     * the SiteInfo row; otherwise a ClassCastException reaches the caller unmapped.
     */
    @Override
    @Deprecated
    public Folder createSiteFromTheme(final String themeId,
                                      final String siteName,
                                      final String siteUrl,
                                      final String description) {

        try {
            final IdcRequestBuilder request = idcPOST("SCS_CREATE_SITE");
            updateReadTimeout(request);

            request.param(itemParameter, themeId);
            request.param(nameParameter, siteName);
            setOptionalParam(request, siteUrlParameter, siteUrl);
            setOptionalParam(request, descriptionParameter, description);
            final DataBinder response = request.executeSimple();
            return (Folder)createSite(response, siteInfo, request.getService());

        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating site from theme", e);
        }
    }

    /**
     * Only the name is required; the first ThemeInfo row of the reply is returned, with the same
     * empty-reply behaviour as createThemeFromTemplate.
     */
    @Override
    @Deprecated
    public Site createEmptyTheme(final String themeName, final String description) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_CREATE_EMPTY_THEME");
            updateReadTimeout(request);
            request.param(nameParameter, themeName);
            setOptionalParam(request, descriptionParameter, description);
            final DataBinder response = request.executeSimple();
            return createSite(response, themeInfo, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating empty theme", e);
        }
    }

    /**
     * Paging and sort values are strings passed through unchanged, while the two Integer flags use
     * the Integer overload: doBrowseOOTB=1 sends doBrowseOOTB=1 and null omits it.
     */
    @Override
    public Collection<Site> browseThemes(final Integer isContributorNeeded,
                                         final Integer doBrowseOOTB,
                                         final String themeCount,
                                         final String themeStartRow,
                                         final String themesSortField,
                                         final String themesSortOrder) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_BROWSE_THEMES");
            updateReadTimeout(request);
            setOptionalParam(request, "isContributorNeeded", isContributorNeeded);
            setOptionalParam(request, "doBrowseOOTB", doBrowseOOTB);
            setOptionalParam(request, "themeCount", themeCount);
            setOptionalParam(request, "themeStartRow", themeStartRow);
            setOptionalParam(request, themesSortFieldParameter, themesSortField);
            setOptionalParam(request, themesSortOrderParameter, themesSortOrder);

            final DataBinder response = request.executeSimple();
            return createSites(response, themeInfo, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error browsing themes", e);
        }
    }

    /**
     * Unlike browseThemes, the reply is mapped by createSiteFoldersAll, which also reads
     * dSiteMetaCollection to set each site's secure flag.
     */
    @Override
    public Collection<Site> browseSites(final String siteCount,
                                        final String siteStartRow,
                                        final String sitesSortField,
                                        final String sitesSortOrder,
                                        final Boolean isActiveSites,
                                        final Boolean isDeactiveSites) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_BROWSE_SITES");
            updateReadTimeout(request);
            setOptionalParam(request, "siteCount", siteCount);
            setOptionalParam(request, "siteStartRow", siteStartRow);
            setOptionalParam(request, "sitesSortField", sitesSortField);
            setOptionalParam(request, "sitesSortOrder", sitesSortOrder);
            setOptionalParam(request, "isActiveSites", isActiveSites);
            setOptionalParam(request, "isDeactiveSites", isDeactiveSites);

            final DataBinder response = request.executeSimple();
            return createSiteFoldersAll(response, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error browsing sites", e);
        }
    }

    /**
     * Two passes over one reply: the first builds a site-id-to-secure map from the metadata rows,
     * the second maps SiteInfo rows and applies the flag where one is known.
     */
    private Collection<Site> createSiteFoldersAll(final DataBinder response, final String basePath) {
        final Collection<Site> result = new ArrayList<>();
        final Map<String, Boolean> isSecureSiteFlags = new HashMap<>();
        // The map is filled completely before any site is mapped, so the lookup works whatever the
        // row order between the two result sets; a later row with the same id overwrites an
        // earlier one.
        for (final DataObject row : IdcUtils.getResultSetRows(response, siteMetaCollection)) {
            final IdcDataObjectWrapper rowWrapper = new IdcDataObjectWrapper(row);
            // The key has to match site.getId() for the lookup in the second loop to hit, so
            // dIdentifier is converted with IdMapper.idFromFolderGUID first.
            final String siteId = IdMapper.idFromFolderGUID(rowWrapper.getString("dIdentifier"));
            boolean isSecureSite = false;
            // Any positive value marks the site secure: 1 gives true, while 0, a negative value or
            // a missing column (defaulting to 0) gives false.
            if (rowWrapper.getInteger("xScsIsSecureSite", 0) > 0) {
                isSecureSite = true;
            }
            isSecureSiteFlags.put(siteId, isSecureSite);
        }
        for (final DataObject row : IdcUtils.getResultSetRows(response, siteInfo)) {
            final IdcDataObjectWrapper rowWrapper = new IdcDataObjectWrapper(row);
            final Site site = syncClient.itemMapper.siteInfo(rowWrapper, basePath, rowWrapper);
            // A site with no metadata row gets null here and keeps whatever secure flag siteInfo
            // gave it, instead of being forced to false.
            final Boolean isSecureSite = isSecureSiteFlags.get(site.getId());
            if (isSecureSite != null) {
                site.setSecureSite(isSecureSite);
            }
            result.add(site);
        }
        return result;
    }

    /**
     * Takes the same parameters as browseSites but calls SCS_GET_RUNTIME_SITES and maps with
     * createSiteFoldersRuntime, where the secure flag comes from the runtime URLs rather than site
     * metadata.
     */
    @Override
    public Collection<Site> getRuntimeSites(final String siteCount,
                                            final String siteStartRow,
                                            final String sitesSortField,
                                            final String sitesSortOrder,
                                            final Boolean isActiveSites,
                                            final Boolean isDeactiveSites) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_GET_RUNTIME_SITES");
            updateReadTimeout(request);
            setOptionalParam(request, "siteCount", siteCount);
            setOptionalParam(request, "siteStartRow", siteStartRow);
            setOptionalParam(request, "sitesSortField", sitesSortField);
            setOptionalParam(request, "sitesSortOrder", sitesSortOrder);
            setOptionalParam(request, "isActiveSites", isActiveSites);
            setOptionalParam(request, "isDeactiveSites", isDeactiveSites);

            final DataBinder response = request.executeSimple();
            return createSiteFoldersRuntime(response, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error browsing sites", e);
        }
    }

    /**
     * Single pass over SiteInfo rows using the four-argument siteInfo overload, copying both
     * runtime URLs onto each site before deciding its secure flag.
     */
    private Collection<Site> createSiteFoldersRuntime(final DataBinder response, final String basePath) {
        final Collection<Site> result = new ArrayList<>();
        for (final DataObject row : IdcUtils.getResultSetRows(response, siteInfo)) {
            final IdcDataObjectWrapper rowWrapper = new IdcDataObjectWrapper(row);
            final Site site = syncClient.itemMapper.siteInfo(rowWrapper, basePath, rowWrapper, false);
            final String siteUrl = rowWrapper.getString("runtimeSiteUrl");
            site.setRuntimeSiteUrl(siteUrl);
            final String mobileSiteRuntimeUrl = rowWrapper.getString("runtimeMobileSiteUrl");
            site.setRuntimeMobileSiteUrl(mobileSiteRuntimeUrl);
            // a site served under an authenticated runtime path counts as secure
            boolean isAuthenticationSite = false;
            // StringUtils.contains returns false for a null URL, so a row missing one URL column
            // is secure only if the other one matches; siteUrl "/site/authsite/news" with no
            // mobile URL gives true, "/site/news" gives false.
            if (StringUtils.contains(siteUrl, "/authsite/") || StringUtils.contains(mobileSiteRuntimeUrl, "/mobileauthsite/")) {
                isAuthenticationSite = true;
            }
            // Always set here, even to false, unlike createSiteFoldersAll, which keeps the mapped
            // value when no flag is known.
            site.setSecureSite(isAuthenticationSite);
            result.add(site);
        }
        return result;
    }

    /**
     * items is required and sent as given; the reply body is ignored, so success means only that
     * no exception was thrown.
     */
    @Override
    public void moveToTrash(final String items, final String dRevLabel) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_MOVE_TO_TRASH");
            updateReadTimeout(request);
            request.param("items", items);
            setOptionalParam(request, "dRevLabel", dRevLabel);
            request.executeSimple();
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting moving site item to trash", e);
        }
    }

    /**
     * Only items is sent unconditionally; the other four values are each omitted when null. As
     * with moveToTrash, the reply is discarded.
     */
    @Override
    public void restoreFromTrash(final String restoreOptionOnMoved,
                                 final String items,
                                 final String dRevLabel,
                                 final String dAppLinkID,
                                 final String dAppLinkAccessToken) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_RESTORE_FROM_TRASH");
            updateReadTimeout(request);
            setOptionalParam(request, "restoreOptionOnMoved", restoreOptionOnMoved);
            request.param("items", items);
            setOptionalParam(request, "dRevLabel", dRevLabel);
            setOptionalParam(request, "dAppLinkID", dAppLinkID);
            setOptionalParam(request, "dAppLinkAccessToken", dAppLinkAccessToken);

            request.executeSimple();

        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error restoring site object from trash", e);
        }
    }

    /**
     * Returns one Site per ThemeInfo row of the reply, in reply order; the collection may be
     * empty.
     */
    @Override
    public Collection<Site> copyThemes(final String items,
                                       final String names,
                                       final String descriptions) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_COPY_THEMES");
            updateReadTimeout(request);
            request.param("items", items);
            setOptionalParam(request, "names", names);
            setOptionalParam(request, "descriptions", descriptions);
            final DataBinder response = request.executeSimple();
            return createSites(response, themeInfo, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error copying themes", e);
        }
    }

    /**
     * Sends the single item and returns nothing; failure shows only as the mapped exception.
     */
    @Override
    public void activateTheme(final String item) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_ACTIVATE_THEME");
            updateReadTimeout(request);
            request.param("item", item);
            request.executeSimple();
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error activating theme", e);
        }
    }

    /**
     * ArrayList keeps reply order, so this is the first row of the named result set; an empty
     * result set makes iterator().next() throw NoSuchElementException.
     */
    private Site createSite(final DataBinder response, final String resultSetName, final String basePath) {
        final Collection<Site> sites = createSites(response, resultSetName, basePath);
        return sites.iterator().next();
    }

    /**
     * Callers pass request.getService() as basePath, so every mapped site is built with the name
     * of the service that produced it; rows are added in reply order.
     */
    private Collection<Site> createSites(final DataBinder response, final String resultSetName, final String basePath) {
        final Collection<Site> result = new ArrayList<>();
        for (final DataObject row : IdcUtils.getResultSetRows(response, resultSetName)) {
            final IdcDataObjectWrapper rowWrapper = new IdcDataObjectWrapper(row);
            final Site site = syncClient.itemMapper.siteInfo(rowWrapper, basePath, rowWrapper);
            result.add(site);
        }
        return result;
    }

    /**
     * The three overloads are chosen by the argument's static type and let callers forward
     * nullable values: null leaves the parameter off the request, and Integer and Boolean values
     * are unboxed before being sent.
     */
    private void setOptionalParam(final IdcRequestBuilder request, final String name, final String value) {
        if (value != null) {
            request.param(name, value);
        }
    }
    private void setOptionalParam(final IdcRequestBuilder request, final String name, final Integer value) {
        if (value != null) {
            request.param(name, value.intValue());
        }
    }
    private void setOptionalParam(final IdcRequestBuilder request, final String name, final Boolean value) {
        if (value != null) {
            request.param(name, value.booleanValue());
        }
    }

    /**
     * Uses the same SCS_BROWSE_SITES service as browseSites but always adds
     * fApplication=framework.site.template, because the literal is never null, and maps with plain
     * createSites, so no secure-site flags are applied.
     */
    @Override
    public Collection<Site> browseSiteTemplates(final String rowCount,
                                                final String startRow,
                                                final String sortField,
                                                final String sortOrder) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_BROWSE_SITES");
            updateReadTimeout(request);
            setOptionalParam(request, "siteCount", rowCount);
            setOptionalParam(request, "siteStartRow", startRow);
            setOptionalParam(request, "fApplication", "framework.site.template");
            setOptionalParam(request, "sitesSortField", sortField);
            setOptionalParam(request, "sitesSortOrder", sortOrder);
            final DataBinder response = request.executeSimple();
            return createSites(response, siteInfo, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error browsing sites", e);
        }
    }

    /**
     * Same paging and sorting pattern as browseSites under app-prefixed names, with rows read from
     * the AppInfo result set.
     */
    @Override
    public Collection<Site> browseComponents(final String appCount,
                                             final String appStartRow,
                                             final String appsSortField,
                                             final String appsSortOrder) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_BROWSE_APPS");
            updateReadTimeout(request);
            setOptionalParam(request, "appCount", appCount);
            setOptionalParam(request, "appStartRow", appStartRow);
            setOptionalParam(request, "appsSortField", appsSortField);
            setOptionalParam(request, "appsSortOrder", appsSortOrder);
            final DataBinder response = request.executeSimple();
            return createSites(response, appInfo, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error browsing components", e);
        }
    }

    /**
     * Delegates to copySites with doCopyToTemplate=1 and doCopyVariants omitted, and returns the
     * first SiteInfo row; an empty reply throws NoSuchElementException.
     */
    @Override
    public Site createSiteTemplate(final String items, final String names, final String descriptions) {
        final Collection<Site> sites = copySites(items, names, descriptions, null, 1);
        return sites.iterator().next();
    }

    /**
     * Delegates with both flags null, so neither is sent, and casts the first returned site to
     * Folder.
     */
    @Override
    public Folder copySite(final String items,
                           final String names,
                           final String descriptions) {
        final Collection<Site> sites = copySites(items, names, descriptions, null, null);
        return (Folder)sites.iterator().next();
    }

    /**
     * Both Integer flags use the Integer overload; for example (null, 1) sends only
     * doCopyToTemplate=1.
     */
    @Override
    public Collection<Site> copySites(final String items,
                                      final String names,
                                      final String descriptions,
                                      final Integer doCopyVariants,
                                      final Integer doCopyToTemplate) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_COPY_SITES");
            updateReadTimeout(request);
            request.param("items", items);
            setOptionalParam(request, "names", names);
            setOptionalParam(request, "descriptions", descriptions);
            setOptionalParam(request, "doCopyVariants", doCopyVariants);
            setOptionalParam(request, "doCopyToTemplate", doCopyToTemplate);
            final DataBinder response = request.executeSimple();
            return createSites(response, siteInfo, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error copying sites", e);
        }
    }

    /**
     * Starts the import and returns the JobID from the reply instead of mapped rows; the file
     * argument is sent as item, and the Boolean flag is sent as a boolean when present.
     */
    @Override
    public String importTemplatePackage(final String file,
                                        final String ThemeConflictResolution,
                                        final String TemplateConflictResolution,
                                        final String themeName,
                                        final String templateName,
                                        final String CreateNewComponentList,
                                        final Boolean DefaultComponentConflictResolution) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_IMPORT_TEMPLATE_PACKAGE");
            updateReadTimeout(request);
            request.param("item", file);
            setOptionalParam(request, "ThemeConflictResolution", ThemeConflictResolution);
            setOptionalParam(request, "TemplateConflictResolution", TemplateConflictResolution);
            setOptionalParam(request, "themeName", themeName);
            setOptionalParam(request, "templateName", templateName);
            setOptionalParam(request, "CreateNewComponentList", CreateNewComponentList);
            setOptionalParam(request, "DefaultComponentConflictResolution", DefaultComponentConflictResolution);

            final DataBinder response = request.executeSimple();

            // The whole binder is wrapped, not a result-set row, because JobID is read directly
            // from the reply.
            final IdcDataObjectWrapper responseData = new IdcDataObjectWrapper(response);
            return responseData.getString("JobID");
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error importing template package", e);
        }
    }

    /**
     * Pass the JobID from importTemplatePackage here; the stored reply must hold both a SiteInfo
     * and a ThemeInfo row, or createSite throws NoSuchElementException.
     */
    @Override
    public TemplatePackageImport getTemplatePackageForImportJob(final String jobID) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_GET_BACKGROUND_SERVICE_JOB_RESPONSE_DATA");
            request.param("JobID", jobID);
            final DataBinder response = request.executeSimple();

            final Site site = createSite(response, siteInfo, request.getService());
            final Site theme = createSite(response, themeInfo, request.getService());
            return new SitesService.TemplatePackageImport(site, theme);
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error importing template package", e);
        }
    }

    /**
     * appType is always "component", and the first AppInfo row of the reply is returned.
     */
    @Override
    public Site createLocalComponent(final String appName, final String description) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_CREATE_COMPONENT");
            updateReadTimeout(request);
            request.param("appName", appName);
            setOptionalParam(request, "description", description);
            request.param("appType", "component");
            final DataBinder response = request.executeSimple();
            return createSite(response, appInfo, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating local component", e);
        }
    }

    /**
     * Same shape as createLocalComponent but with a different service and no appType parameter.
     */
    @Override
    public Site createEmptyApp(final String appName, final String description) {
        try {
            final IdcRequestBuilder request = idcPOST("SCS_CREATE_EMPTY_APP");
            updateReadTimeout(request);
            request.param("appName", appName);
            setOptionalParam(request, "description", description);
            final DataBinder response = request.executeSimple();
            return createSite(response, appInfo, request.getService());
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating empty app", e);
        }
    }

    /**
     * The id is checked against the "fFolderGUID:" prefix before any request is built; the raw
     * ServiceResponse from execute() is kept because itemsService.createFileContent takes it, and
     * AuxRenditionType asks for the FolderIcon rendition.
     */
    @Override
    public FileContent getSiteThumbnail(final String siteId) {
        idMapper.validateId(siteId, "fFolderGUID:");

        try {
            final IdcRequestBuilder request = idcGET("GET_RENDITION");
            updateReadTimeout(request);
            request.param("item", siteId);
            request.param("AuxRenditionType", "FolderIcon");
            addPublicLinkParam(request);
            final ServiceResponse response = request.execute();
            return itemsService.createFileContent(response, siteId, null);
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting thumbnail for the site {0}", e, siteId);
        }
    }

    /**
     * Same flow as getSiteThumbnail, but the id is sent as siteId with no local validation, and
     * the method declares NotModifiedException.
     */
    @Override
    public FileContent getSiteIcon(final String siteId) throws NotModifiedException {
        try {
            final IdcRequestBuilder request = idcGET("SCS_GET_SITE_ICON");
            updateReadTimeout(request);
            request.param("siteId", siteId);
            addPublicLinkParam(request);
            final ServiceResponse response = request.execute();
            return itemsService.createFileContent(response, siteId, null);
        }
        catch (final IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting icon for site {0}", e, siteId);
        }
    }
    
}
