// Stand-in for the platform's metadata and ORM: entity -> table and the plug-ins the host runs come
// from metadata.properties (the project's) and host-metadata.properties (the host's); a property is
// its column without the leading "f".
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

public final class Orm {

    private static final Properties META = new Properties();

    static {
        for (String name : new String[] {"/metadata.properties", "/host-metadata.properties"}) {
            try (InputStream in = Orm.class.getResourceAsStream(name)) {
                META.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    private Orm() {
    }

    /** The class names registered under a key such as "entity.op.submit" or "entity.list". */
    public static List<String> plugins(String key) {
        String value = META.getProperty(key);
        return value == null ? Collections.<String>emptyList() : Arrays.asList(value.split(","));
    }

    private static String table(String entity) {
        String table = META.getProperty(entity);
        if (table == null) {
            throw new KDBizException("unknown entity: " + entity);
        }
        return table;
    }

    public static List<DynamicObject> query(String entity, QFilter... filters) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table(entity)).append(" WHERE 1=1");
        List<Object> params = new ArrayList<>();
        for (QFilter filter : filters) {
            sql.append(" AND f").append(filter.property).append(' ').append(filter.cp).append(" ?");
            params.add(filter.value);
        }
        return DB.query(DBRoute.basedata, sql.append(" ORDER BY fid").toString(), params.toArray(), rs -> {
            List<DynamicObject> rows = new ArrayList<>();
            ResultSetMetaData columns = rs.getMetaData();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(entity);
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    String property = columns.getColumnLabel(i).toLowerCase().substring(1);
                    row.set(property, value(entity + "." + property, rs.getObject(i)));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /** A localised column reads as {language: text}; a reference "ref:entity" as the row it names. */
    private static Object value(String property, Object stored) {
        String kind = META.getProperty(property);
        if (stored == null || kind == null) {
            return stored;
        }
        if ("localised".equals(kind)) {
            return Collections.singletonMap(Lang.get().name(), stored);
        }
        List<DynamicObject> rows = query(kind.substring("ref:".length()), new QFilter("id", "=", stored));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Inserts a row whose id is 0, after giving it a new id; updates any other. */
    public static void save(DynamicObject row) {
        String table = table(row.getDataEntityType().getName());
        if (row.getLong("id") == 0) {
            row.set("id", DB.genLongId(table));
        }
        StringBuilder columns = new StringBuilder();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> entry : row.values().entrySet()) {
            Object value = entry.getValue();
            columns.append(columns.length() == 0 ? "f" : ",f").append(entry.getKey());
            params.add(value instanceof DynamicObject ? ((DynamicObject) value).get("id")
                : value instanceof Map ? ((Map<?, ?>) value).get(Lang.get().name()) : value);
        }
        String marks = String.join(",", Collections.nCopies(params.size(), "?"));
        DB.execute(DBRoute.basedata, "MERGE INTO " + table + " (" + columns + ") KEY (fid) VALUES (" + marks + ")", params.toArray());
    }
}
