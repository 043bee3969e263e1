/*
 * Supplies default signing parameters: URL properties, a fixed template id, a callback URL built
 * from the current request context, and a localized SMS text. The URL properties are loaded once
 * per class, from a production or development file.
 */
package kd.mpscmm.mscon.business.esign.config;

import java.util.Properties;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.mscon.business.esign.utils.PropertyUtil;

/**
 * 默认的签章参数配置
 */
public class DefaultSignConfig {

    /**
     * Static, so every instance shares it. The static block below replaces it with the file chosen
     * by EnvTypeHelper.isProductEnv when the class is loaded.
     */
    static Properties urlProps = new Properties();
    static {
        if (EnvTypeHelper.isProductEnv()) {
            urlProps = PropertyUtil.getProps("UrlProperties-pro.properties");
        } else {
            urlProps = PropertyUtil.getProps("UrlProperties-dev.properties");
        }
    }

    public String getUrl(String key) {
        return urlProps.getProperty(key);
    }

    /**
     * 模板id
     * @return
     */
    public String getTemplateId() {
        return "cosmic-public-template";
    }

    /**
     * 默认的回调地址
     */
    public String getNotifyUrl() {
        String notifyUrl = "kapi/app/mscon/notifySignResult";
        RequestContext context = RequestContext.get();
        String contextPath = context.getClientFullContextPath();
        // Without a client context path no absolute callback can be built, so this throws a
        // business exception instead of returning a relative path.
        if (StringUtils.isEmpty(contextPath)) {
            throw new KDBizException(ResManager.loadKDString("从上下文中获取全路径失败。", "DefaultSignConfig_1", "mpscmm-mscon", new Object[0]));
        }
        // Ensures exactly one slash before the relative notify path. For example, a path like base
        // becomes base/ before the notify path is added. Then ?accountId= and the current account
        // id are appended.
        if (!contextPath.endsWith("/")) {
            contextPath = contextPath + "/";
        }
        return contextPath + notifyUrl + "?accountId=" + context.getAccountId();
    }

    /**
     * 签章短信信息
     */
    public String getLinkMsg() {
        return ResManager.loadKDString("您有一份待签署的文件，请点击链接进行操作", "DefaultSignConfig_0", "mpscmm-mscon");
    }


}
