// Stand-in for the Cosmic platform: info goes to stderr only with -Dmscon.log=true, errors always.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        final String name = clazz.getSimpleName();
        return new Log() {
            public void info(String msg) {
                if (Boolean.getBoolean("mscon.log")) System.err.println("[INFO] " + name + " " + msg);
            }

            public void error(String msg) {
                System.err.println("[ERROR] " + name + " " + msg);
            }

            public void error(String msg, Throwable e) {
                System.err.println("[ERROR] " + name + " " + msg + ": " + e);
            }
        };
    }
}
