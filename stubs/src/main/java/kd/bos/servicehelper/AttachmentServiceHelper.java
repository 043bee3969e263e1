// Stand-in for the Cosmic platform: the files bound to a bill's attachment panels, kept as
// bos_attachment rows in the in-memory database.
package kd.bos.servicehelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;

public class AttachmentServiceHelper {
    /** Characters left out of a folder name. */
    public static final String[] SPECIAL_CHARACTERS = {"/", "\\", ":", "*", "?", "\"", "<", ">", "|", ".."};
    /** Characters a file name may not hold. */
    public static final String[] SPECIAL_SYMBOLS = {"/", "\\", ":", "*", "?", "\"", "<", ">", "|"};

    /** Binds uploaded files (name, url, size, uid) to a bill's attachment panel. */
    public static void upload(String formId, Object billId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> file : attachments) {
            String name = (String) file.get("name");
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
            row.set("fnumber", file.get("uid"));
            row.set("finterid", String.valueOf(billId));
            row.set("fbilltype", formId);
            row.set("fattachmentpanel", attachKey);
            row.set("fattachmentname", name);
            row.set("fattachmentsize", file.get("size"));
            row.set("ffileid", file.get("url"));
            row.set("fextname", name.substring(name.lastIndexOf('.') + 1));
            row.set("fcreatemen", RequestContext.get().getCurrUserId());
            row.set("fcreatetime", new Date());
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
    }

    /** The panel attachments of a bill: name, url (a full download URL), size, panel and creator. */
    public static List<Map<String, Object>> getAttachmentsByExport(String formId, Object billId) {
        List<Map<String, Object>> files = new ArrayList<>();
        QFilter filter = new QFilter("fbilltype", "=", formId).and(new QFilter("finterid", "=", String.valueOf(billId)));
        for (DynamicObject row : ORM.load("bos_attachment", filter.toArray())) {
            Map<String, Object> file = new HashMap<>();
            file.put("name", row.getString("fattachmentname"));
            try {
                file.put("url", UrlService.getAttachmentFullUrl(URLEncoder.encode(row.getString("ffileid"), "utf-8")));
            } catch (UnsupportedEncodingException e) {
                throw new KDBizException(e.getMessage());
            }
            file.put("size", row.get("fattachmentsize"));
            file.put("fattachmentpanel", row.getString("fattachmentpanel"));
            long creator = row.getLong("fcreatemen");
            file.put("creator", new OrmLocaleValue(creator == RequestContext.get().getCurrUserId()
                    ? RequestContext.get().getUserName() : String.valueOf(creator)));
            files.add(file);
        }
        return files;
    }
}
