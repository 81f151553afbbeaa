// Stand-in for the platform's business data service, over the host's H2 database.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Orm;

public class BusinessDataServiceHelper {

    /** The row of this id, with every property loaded, or null when there is none. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        List<DynamicObject> rows = Orm.query(entity, new QFilter("id", "=", pk));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
        return loadSingle(pk, entity);
    }

    /** A new, unsaved row: its id is 0. */
    public static DynamicObject newDynamicObject(String entity) {
        DynamicObject row = new DynamicObject(entity);
        row.set("id", 0L);
        return row;
    }
}
