// Stand-in for the Cosmic platform: string checks of the data-entity layer.
package kd.bos.dataentity.utils;

public class StringUtils extends kd.bos.util.StringUtils {
}
