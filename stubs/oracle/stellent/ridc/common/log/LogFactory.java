/* Stand-in for the content-server client library (not available here): process-wide log provider registry. */
package oracle.stellent.ridc.common.log;

import java.util.logging.Logger;

import oracle.stellent.ridc.common.log.jdk.JDKLog;

public final class LogFactory {
    private static volatile ILogProvider s_provider;

    private LogFactory() {
    }

    public static void setLogProvider(ILogProvider provider) {
        s_provider = provider;
    }

    public static ILog getLog(Class<?> cls) {
        ILogProvider provider = s_provider;
        return provider != null ? provider.getLog(cls.getName()) : new JDKLog(Logger.getLogger(cls.getName()));
    }
}
