// Stand-in for the Cosmic platform: JSON text to and from objects (same rules as the login one).
package kd.bos.dataentity.serialization;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return kd.bos.login.actions.SerializationUtils.toJsonString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return kd.bos.login.actions.SerializationUtils.fromJsonString(json, cls);
    }
}
