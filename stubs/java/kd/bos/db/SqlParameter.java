// Stand-in for the platform's SQL parameter; parameters are bound in order.
package kd.bos.db;

public class SqlParameter {

    private final Object value;

    public SqlParameter(String name, int jdbcType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
