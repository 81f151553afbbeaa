// Stand-in for the platform's log factory: writes to standard error.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> owner) {
        return new Log() {
            public void info(String message) {
                System.err.println("INFO " + owner.getSimpleName() + ": " + message);
            }

            public void error(String message, Throwable cause) {
                System.err.println("ERROR " + owner.getSimpleName() + ": " + message);
            }
        };
    }
}
