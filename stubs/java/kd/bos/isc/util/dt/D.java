// Stand-in for the platform's data conversion utility.
package kd.bos.isc.util.dt;

public class D {

    /** The value as a string, or null when it is null or blank. */
    public static String s(Object value) {
        String text = value == null ? null : value.toString();
        return text == null || text.trim().isEmpty() ? null : text;
    }
}
