// Stand-in for the Cosmic platform: the server's own addresses, built from the client context path.
package kd.bos.url;

import kd.bos.context.RequestContext;

public class UrlService {
    public static String getDomainContextUrl() {
        String contextPath = RequestContext.get().getClientFullContextPath();
        return contextPath.endsWith("/") ? contextPath.substring(0, contextPath.length() - 1) : contextPath;
    }

    public static String getAttachmentFullUrl(String encodedPath) {
        return getDomainContextUrl() + "/attachment/download.do?path=" + encodedPath;
    }
}
