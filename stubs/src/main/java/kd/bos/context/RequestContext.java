// Stand-in for the Cosmic platform: the request of one signed-in user of one tenant and account.
package kd.bos.context;

public class RequestContext {
    /**
     * One fixed context serves every caller, unlike the platform's context for each request.
     */
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getTenantId() {
        return "mscontenant";
    }

    public String getTenantCode() {
        return "mscontenant";
    }

    public String getAccountId() {
        return "1001";
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    public long getCurrUserId() {
        return 10001L;
    }

    public String getUserName() {
        return "管理员";
    }

    public String getUserAgent() {
        return "Mozilla/5.0 (stand-in)";
    }

    public String getClientFullContextPath() {
        return System.getProperty("mscon.contextPath", "http://127.0.0.1:8080/ierp/");
    }
}
