// Stand-in for the platform's request context: the current user, tenant and account come from the
// host seed (host-context.properties).
package kd.bos.context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RequestContext {

    public static class TenantInfo {
        private final String name;

        TenantInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static RequestContext current;

    private final Properties seed = new Properties();

    private RequestContext() {
        try (InputStream in = RequestContext.class.getResourceAsStream("/host-context.properties")) {
            seed.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized RequestContext get() {
        if (current == null) {
            current = new RequestContext();
        }
        return current;
    }

    public String getUserId() {
        return seed.getProperty("userId");
    }

    public long getCurrUserId() {
        return Long.parseLong(getUserId());
    }

    public String getTenantId() {
        return seed.getProperty("tenantId");
    }

    public String getAccountId() {
        return seed.getProperty("accountId");
    }

    public TenantInfo getTenantInfo() {
        return new TenantInfo(seed.getProperty("tenantName"));
    }
}
