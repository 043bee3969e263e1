// Stand-in for the Cosmic platform: the folder of a bill's attachments in the file service.
package kd.bos.util;

public class FileNameUtils {
    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String entityId,
            String pkId, String attachKey) {
        return "/" + tenantId + "/" + accountId + "/" + appId + "/" + entityId + "/" + pkId + "/" + attachKey;
    }
}
