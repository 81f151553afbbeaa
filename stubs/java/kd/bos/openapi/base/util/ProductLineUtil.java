// Stand-in for the platform's product line of this installation.
package kd.bos.openapi.base.util;

public class ProductLineUtil {

    public static String getProductLine() {
        return "standard";
    }
}
