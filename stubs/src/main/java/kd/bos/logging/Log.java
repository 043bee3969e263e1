// Stand-in for the Cosmic platform: the logger interface the plug-ins call.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void error(String msg);

    void error(String msg, Throwable e);
}
