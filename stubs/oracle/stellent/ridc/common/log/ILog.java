/* Stand-in for the content-server client library (not available here): log abstraction. */
package oracle.stellent.ridc.common.log;

public interface ILog {
    void log(String message, Throwable t);
}
