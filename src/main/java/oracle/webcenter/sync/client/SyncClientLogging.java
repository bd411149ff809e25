/*
 * Forwards client log text to one static Logger set through setLogger, and drops all output while
 * none is set. The DataBinder overload dumps a server response as indented text: local data first,
 * then each named result set with its rows.
 */
package oracle.webcenter.sync.client;

import java.util.Map;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * Routes sync-client log output to a pluggable {@link Logger}.
 */
public final class SyncClientLogging {

    /**
     * Receives all log message text.
     */
    public interface Logger {
        public void log(String message);
        public void log(String message, Throwable t);
    }

    private static final String INDENT = "   ";
    /**
     * Shared by the whole process, so setting it redirects all later output, and setting null
     * silences it.
     */
    private static Logger logger;

    public static void setLogger(Logger logr) {
        logger = logr;
    }

    public static void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    public static void log(String message, Exception e) {
        if (logger != null) {
            logger.log(message, e);
        }
    }

    public static void log(DataBinder binder) {
        if (logger != null) {
            logger.log("BEGIN RESPONSE");

            // LocalData
            logger.log("LocalData: {");
            // The empty indent selects the private DataObject overload, so local-data fields print
            // one INDENT (three spaces) deep.
            log("", binder.getLocalData());
            logger.log("}, ");

            // ResultSets
            logger.log("ResultSets: {");

            for (Map.Entry<String, DataResultSet> entry : binder.getResultSets().entrySet()) {
                logger.log(entry.getKey() + ": {");

                // Resolves to the DataResultSet overload, which wraps each row in brackets.
                log(entry.getValue());

                logger.log("}");
            }
            logger.log("}");

            logger.log("END RESPONSE");
            logger.log("");
        }
    }

    private static void log(String indent, DataObject dobj) {
        if (logger != null) {
            for (Map.Entry<String, String> entry: dobj.entrySet()) {
                String value = entry.getValue();
                logger.log(indent + INDENT + entry.getKey() + " = " + (value == null ? "null" : value));
            }
        }
    }

    private static void log(DataResultSet dobj) {
        if (logger != null) {
            logger.log(INDENT + "rows: {");

            for (DataObject row : dobj.getRows()) {
                logger.log(INDENT + "[");

                // Passing INDENT puts row fields two INDENTs deep, e.g. "      name = x", so they
                // nest under the row bracket.
                log(INDENT, row);

                logger.log(INDENT + "]");
            }

            logger.log(INDENT + "}");
        }
    }
}
