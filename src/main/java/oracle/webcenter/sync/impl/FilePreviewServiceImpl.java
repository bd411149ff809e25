/*
 * Fetches document previews from the content server: conversion status, conversion requests,
 * rendition content, an HTML5 viewer URL, per-page size data and the previewer chosen for a PDF.
 * Every request path checks the file ID with idMapper, builds a GET request through idcGET, adds
 * file parameters through addFileParams and a public link parameter, executes it, and maps any
 * IdcClientException to a SyncException. Each overload without a ucm flag delegates with ucm set
 * to true. Rendition responses are turned into FileContent by the shared itemsService, which also
 * supplies the file parameters on the default UCM path.
 */
package oracle.webcenter.sync.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.client.FilePreviewService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.PreviewPageInfo;
import oracle.webcenter.sync.data.PreviewStatus;
import oracle.webcenter.sync.data.PreviewTypeEnum;
import oracle.webcenter.sync.data.PreviewTypeResponse;
import oracle.webcenter.sync.exception.SyncException;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UCM CRC Service-based implementation the FilePreviewService interface
 */
public final class FilePreviewServiceImpl extends BaseService implements FilePreviewService {
    /**
     * Does two jobs here: it adds the default UCM file parameters, and it turns a raw service
     * response into FileContent. It is taken from the client at construction.
     */
    private final ItemsServiceImpl itemsService;
    /**
     * Checks each incoming file ID, passing the prefixes fFileGUID: and arCaaSGUID:, before any
     * request is built.
     */
    private final IdMapper idMapper;

    public FilePreviewServiceImpl(SyncClientImpl client) {
        super(client);
        itemsService = client.getItemsService();
        idMapper = client.idMapper;
    }

    @Override
    public PreviewStatus getDocumentPreviewStatus(String itemGuid, String revisionID, boolean isRepeat) {
        return getDocumentPreviewStatus(itemGuid, revisionID, isRepeat, true);
    }

    @Override
    public PreviewStatus getDocumentPreviewStatus(String itemGuid, String revisionID, boolean isRepeat, boolean ucm) {
        return executePreviewCommand(itemGuid, revisionID, "GET_CLOUD_EXPORT_STATUS", isRepeat, ucm);
    }

    /**
     * Used by both the status call and the conversion call, which differ only in command name.
     * IsRepeat is sent only when isRepeat is true, and requestDocumentPreview always passes false.
     * The PreviewStatus is built from the whole response binder together with the item and
     * revision passed in.
     */
    private PreviewStatus executePreviewCommand(String itemGuid, String revisionID, String commandName,
                                                boolean isRepeat, boolean ucm) {
        idMapper.validateId(itemGuid, "fFileGUID:", "arCaaSGUID:");
        try {
            // use PublicLink always
            IdcRequestBuilder request = idcGET(commandName);
            // ensureLatest is true, so on the UCM path itemsService supplies the file parameters
            // instead of a plain item and dRevLabel pair.
            addFileParams(request, itemGuid, revisionID, ucm, true);
            addPublicLinkParam(request);
            if (isRepeat) {
                request.param("IsRepeat", true);
            }

            DataBinder dataBinder = request.executeSimple();
            return new PreviewStatus(itemGuid, revisionID, dataBinder);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting preview for the file {0}; revision {1}", e, itemGuid,
                    revisionID);
        }
    }

    @Override
    public PreviewStatus requestDocumentPreview(String itemGuid, String revisionID) {
        return requestDocumentPreview(itemGuid, revisionID, true);
    }

    @Override
    public PreviewStatus requestDocumentPreview(String itemGuid, String revisionID, boolean ucm) {
        return executePreviewCommand(itemGuid, revisionID, "GET_CLOUD_PREVIEW_CONVERSION", false, ucm);
    }

    @Override
    public FileContent getPreviewContent(String itemGuid, String revisionID, PreviewPageInfo pageInfo) {
        return getPreviewContent(itemGuid, revisionID, pageInfo, true);
    }

    @Override
    public FileContent getPreviewContent(String itemGuid, String revisionID, PreviewPageInfo pageInfo, boolean ucm) {
        FileContent content = null;
        // The ID is validated before the null check, so a bad ID fails first even when pageInfo is
        // null.
        idMapper.validateId(itemGuid, "fFileGUID:", "arCaaSGUID:");

        if (pageInfo == null) {
            throw new IllegalArgumentException();
        }

        try {
            // The page image is chosen by pageInfo.renditionName and requested as a system
            // auxiliary rendition.
            IdcRequestBuilder request =
                    idcGET("GET_RENDITION").param("AuxRenditionType", "system")
                            .param("Rendition", pageInfo.renditionName);
            addFileParams(request, itemGuid, revisionID, ucm, true);
            addPublicLinkParam(request);
            // execute returns the raw ServiceResponse instead of a parsed DataBinder, and
            // createFileContent turns that response into the returned content.
            ServiceResponse res = request.execute();
            content = itemsService.createFileContent(res, itemGuid, revisionID);
            return content;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting preview for the file {0}; revision {1}", e, itemGuid,
                    revisionID);
        }

    }

    @Override
    public FileContent getPreviewContentStream(String itemGuid, String revisionID, boolean ucm) {
        FileContent content = null;
        idMapper.validateId(itemGuid, "fFileGUID:", "arCaaSGUID:");

        try {
            // Same flow as getPreviewContent but with the stream command and no rendition
            // parameters, so no page is selected.
            IdcRequestBuilder request =
                    idcGET("GET_RENDITION_STREAM");
            addFileParams(request, itemGuid, revisionID, ucm, true);
            addPublicLinkParam(request);
            ServiceResponse res = request.execute();
            content = itemsService.createFileContent(res, itemGuid, revisionID);
            return content;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting preview for the file {0}; revision {1}", e, itemGuid,
                    revisionID);
        }

    }

    @Override
    public String getHTML5PreviewURL(String itemGUID, String revisionID, RequestContext context, boolean isMobile) {
        return getHTML5PreviewURL(itemGUID, revisionID, context, isMobile, true);
    }

    @Override
    public String getHTML5PreviewURL(String itemGUID, String revisionID, RequestContext contextS, boolean isMobile, boolean ucm) {
        idMapper.validateId(itemGUID, "fFileGUID:", "arCaaSGUID:");

        try {
            IdcRequestBuilder request = idcGET("GET_HTML5_VIEW");
            // This is the only call that passes ensureLatest as false, so on the UCM path the
            // revision goes out as dRevLabel exactly as given. isMobile adds isMobile=1.
            addFileParams(request, itemGUID, revisionID, ucm, false);
            if (isMobile) {
                request.param("isMobile", "1");
            }
            addPublicLinkParam(request);
            DataBinder responseDataBinder = request.executeSimple(); // note executeSimple
            return processGetHTML5PreviewURLResponse(responseDataBinder);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting HTML5 preview for the file {0}; revision {1}", e, itemGUID,
                    revisionID);
        }

    }

    /**
     * The html5 branch of getPDFPreviewType also uses this, so both read the viewer URL from the
     * same local field.
     */
    private String processGetHTML5PreviewURLResponse(DataBinder dataBinder) {
        return dataBinder.getLocal("PreviewHtml5Url");
    }

    @Override
    public Map<Integer, Integer[]> getFilePreviewPageSizeInfo(String itemGUID, String revisionID) throws SyncException {
        return getFilePreviewPageSizeInfo(itemGUID, revisionID, true);
    }

    @Override
    public Map<Integer, Integer[]> getFilePreviewPageSizeInfo(String itemGUID, String revisionID, boolean ucm) throws SyncException {
        FileContent formatFileContent = null;

        idMapper.validateId(itemGUID, "fFileGUID:", "arCaaSGUID:");

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bfr = null;

        try {
            // Requests the pvw.manifest.json html5 rendition, whose pages array becomes a map from
            // zero-based page index to width, height and dpi.
            IdcRequestBuilder request =
                    idcGET("GET_RENDITION").param("AuxRenditionType", "html5")
                            .param("Rendition", "pvw.manifest.json");

            addFileParams(request, itemGUID, revisionID, ucm, true);
            addPublicLinkParam(request);
            ServiceResponse httpResponse = request.execute();
            formatFileContent = itemsService.createFileContent(httpResponse, itemGUID, revisionID);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(
                    "Error getting information about each page of the preview of the file {0}; revision {1}", e, itemGUID,
                    revisionID);
        }

        // Reading happens in a separate try so that the finally block releases the streams and the
        // FileContent even when parsing fails. formatFileContent is set here, because a failed
        // request has already thrown.
        try {
            is = formatFileContent.getInputStream();
            isr = new InputStreamReader(is, "UTF-8");
            bfr = new BufferedReader(isr);

            StringBuilder strContent = new StringBuilder();
            String textLine;
            // Lines are joined with no separator. JSON needs none between tokens.
            while ((textLine = bfr.readLine()) != null) {
                strContent.append(textLine);
            }

            JSONObject jObject = new JSONObject(strContent.toString());
            JSONArray arrPages = jObject.getJSONArray("pages");

            Map<Integer, Integer[]> map = new HashMap<Integer, Integer[]>();

            for (int i = 0; i < arrPages.length(); i++) {
                JSONObject pageObject = arrPages.getJSONObject(i);
                boolean hasWidthValue = pageObject.has("w");
                // Width and height lose every run of non-digits before parsing, so "816px" becomes
                // 816, and an absent key gives 0. dpi is parsed unchanged and defaults to 96. For
                // example, {"w":"612pt","h":"792pt"} at index 0 maps 0 to [612, 792, 96].
                int width = hasWidthValue ? Integer.parseInt(pageObject.getString("w").replaceAll("\\D+","")) : 0;
                int height = pageObject.has("h") ? Integer.parseInt(pageObject.getString("h").replaceAll("\\D+","")) : 0;
                int dpi = pageObject.has("dpi") ? Integer.parseInt(pageObject.getString("dpi")) : 96;
                map.put(i, new Integer[]{width, height, dpi});
            }

            return map;
        } catch (JSONException e) {
            throw new SyncException("Error parsing JSON information about a file preview");

        } catch (IOException e) {
            throw new SyncException("Error parsing JSON information about a file preview");

        } finally {
            // Each close is quiet, so closing the stream and its two wrappers in turn raises
            // nothing. The FileContent is released last.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(bfr);
            FileContent.closeQuietly(formatFileContent);
        }
    }

    @Override
    public PreviewTypeResponse getPDFPreviewType(String itemGUID, String revisionID) {
        return getPDFPreviewType(itemGUID, revisionID, true);
    }

    @Override
    public PreviewTypeResponse getPDFPreviewType(String itemGUID, String revisionID, boolean ucm) {
        idMapper.validateId(itemGUID, "fFileGUID:", "arCaaSGUID:");
        try {
            // isMobile is sent as "true" here, unlike the "1" that getHTML5PreviewURL sends.
            IdcRequestBuilder request = idcGET("GET_PDF_PREVIEW");
            addFileParams(request, itemGUID, revisionID, ucm, true);
            addPublicLinkParam(request);
            request.param("isMobile", "true");
            DataBinder response = request.executeSimple();

            // Defaults to false when the value is absent. Only the image branch uses it.
            boolean isPreviewStored = response.getLocalData().getBoolean("PreviewIsStored", false);

            PreviewTypeResponse previewTypeResponse = null;
            // PreviewType must exactly match an enum constant name, because valueOf throws
            // IllegalArgumentException otherwise. image wraps the same binder in a PreviewStatus,
            // html5 reads the viewer URL, and any other type yields a response that carries only
            // the IDs.
            PreviewTypeEnum previewType = PreviewTypeEnum.valueOf(response.getLocal("PreviewType"));
            switch (previewType) {
                case image:
                    PreviewStatus previewStatus = new PreviewStatus(itemGUID, revisionID, response);
                    previewTypeResponse = new PreviewTypeResponse(itemGUID, revisionID, previewStatus, isPreviewStored);
                    break;
                case html5:
                    String htmlPreviewURL = processGetHTML5PreviewURLResponse(response);
                    previewTypeResponse = new PreviewTypeResponse(itemGUID, revisionID, htmlPreviewURL);
                    break;
                default:
                    previewTypeResponse = new PreviewTypeResponse(itemGUID, revisionID);
            }

            return previewTypeResponse;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error determining the suitable previewer for the file", e, itemGUID,
                    revisionID);
        }
    }

    /**
     * There are three cases. UCM with ensureLatest delegates to itemsService.addGetFileParams. UCM
     * without ensureLatest sends item and dRevLabel. Non-UCM sends item with the revision as
     * arCaaSVersion.
     */
    private void addFileParams(IdcRequestBuilder request, String fileGUID, String revLabel, boolean ucm, boolean ensureLatest) {
        if (ucm) {
            if (ensureLatest) {
                itemsService.addGetFileParams(request, fileGUID, revLabel);
            } else {
                request.param("item", fileGUID);
                request.param("dRevLabel", revLabel);
            }

        } else {
            request.param("item", fileGUID);
            request.param("arCaaSVersion", revLabel);
        }
    }

}
