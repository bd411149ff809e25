/* Stand-in for the content-server client library (not available here): source of loggers. */
package oracle.stellent.ridc.common.log;

public interface ILogProvider {
    ILog getLog(String className);
}
