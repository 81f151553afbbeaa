// Stand-in for the platform's query service, over the host's H2 database.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Orm;

public class QueryServiceHelper {

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Orm.query(entity, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
