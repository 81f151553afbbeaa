// Stand-in for the platform's data entity: values by property name; "a.b" reads through a
// reference or a localised value.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

public class DynamicObject implements JSONAware {

    public static class DataEntityType {
        private final String name;

        DataEntityType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final String entity;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entity) {
        this.entity = entity;
    }

    public DataEntityType getDataEntityType() {
        return new DataEntityType(entity);
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        Object head = values.get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return head instanceof Map ? ((Map<?, ?>) head).get(rest) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public Map<String, Object> values() {
        return values;
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(values);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
