/*
 * Loads a class-path properties resource into a new Properties object and returns it. Calls are
 * serialized on the class lock, load failures are rethrown as KDBizException with the original
 * message, and the stream is closed afterwards.
 */
package kd.mpscmm.mscon.business.esign.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PropertyUtil {

    private static Log logger = LogFactory.getLog(PropertyUtil.class);

    public static synchronized Properties getProps(String path) {
        InputStream in = null;
        Properties props = null;
        try {
            if (props == null || props.isEmpty()) {
                props = new Properties();
                in = PropertyUtil.class.getClassLoader().getResourceAsStream(path);
                props.load(in);
            }
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("关闭流失败");
            }
        }
        return props;
    }
}
