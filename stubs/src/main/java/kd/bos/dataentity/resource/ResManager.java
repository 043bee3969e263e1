// Stand-in for the Cosmic platform: resources are the Chinese texts themselves.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }

    public static String loadResFormat(String format, String resId, String project, Object... args) {
        return String.format(format, args);
    }
}
