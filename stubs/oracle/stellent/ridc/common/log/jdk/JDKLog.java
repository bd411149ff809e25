/* Stand-in for the content-server client library (not available here): log over java.util.logging. */
package oracle.stellent.ridc.common.log.jdk;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.stellent.ridc.common.log.ILog;

public class JDKLog implements ILog {
    private final Logger m_logger;

    public JDKLog(Logger logger) {
        m_logger = logger;
    }

    @Override
    public void log(String message, Throwable t) {
        m_logger.log(Level.FINE, message, t);
    }
}
