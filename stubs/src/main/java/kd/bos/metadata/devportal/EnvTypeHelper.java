// Stand-in for the Cosmic platform: this environment is never production.
package kd.bos.metadata.devportal;

public class EnvTypeHelper {
    public static boolean isProductEnv() {
        return false;
    }
}
