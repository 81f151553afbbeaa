// Stand-in for the platform's integration string utility.
package kd.bos.isc.util.misc;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The messages of an exception and its causes, joined. */
    public static String getCascadeMessage(Throwable error) {
        StringBuilder message = new StringBuilder();
        for (Throwable e = error; e != null; e = e.getCause()) {
            message.append(message.length() == 0 ? "" : " <- ").append(e);
        }
        return message.toString();
    }
}
