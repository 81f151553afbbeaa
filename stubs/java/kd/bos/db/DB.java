// Stand-in for the platform's database layer: hands each call on to H2 in MSSQLServer mode.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import kd.bos.exception.KDBizException;

public class DB {

    public interface ResultSetHandler<T> {
        T handle(ResultSet rs) throws Exception;
    }

    private static Connection connection;

    /** One connection to the database named by the system property db.url; schema and seed made on first use. */
    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            Properties info = new Properties();
            info.setProperty("MODE", "MSSQLServer");
            connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:res;DB_CLOSE_DELAY=-1"), info);
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/host-seed.sql'");
        }
        return connection;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            statement.setObject(i + 1, param instanceof SqlParameter ? ((SqlParameter) param).getValue() : param);
        }
        return statement;
    }

    /**
     * The route argument is ignored here, and every call goes to one H2 connection. The platform's
     * DB chooses the database by DBRoute.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /** True once the statement has run. */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.execute();
            return true;
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static long genLongId(String table) {
        return query(DBRoute.basedata, "SELECT NEXT VALUE FOR seq_host_id", new Object[0], rs -> {
            rs.next();
            return rs.getLong(1);
        });
    }
}
