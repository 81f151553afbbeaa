// Stand-in for the platform's licence service: the product instances in the host seed (may be none).
package kd.bos.servicehelper.license;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class LicenseServiceHelper {

    public static List<Map<String, String>> getProductInfos() {
        return DB.query(DBRoute.basedata, "SELECT fprodinstcode FROM t_host_product ORDER BY fprodinstcode", new Object[0], rs -> {
            List<Map<String, String>> products = new ArrayList<>();
            while (rs.next()) {
                products.add(Collections.singletonMap("prodInstCode", rs.getString(1)));
            }
            return products;
        });
    }
}
