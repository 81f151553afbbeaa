// Stand-in for the platform's account lookup: the host seed's t_host_account table.
package kd.bos.dc.utils;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dc.api.model.Account;

public class AccountUtils {

    public static Account getAccountById(String accountId) {
        return DB.query(DBRoute.basedata, "SELECT faccountid, ftenantid, faccountname FROM t_host_account WHERE faccountid = ?",
            new Object[] {accountId}, rs -> rs.next() ? new Account(rs.getString(1), rs.getString(2), rs.getString(3)) : null);
    }
}
