// Stand-in for the platform's save service, over the host's H2 database.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Orm;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Orm.save(row);
        }
        return rows;
    }
}
