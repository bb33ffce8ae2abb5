/*
 * Holds the server base URL and the version string that K.getAppVersion returns.
 */
package in.ac.lorretix.cse.carts.safestreet2.config;

public final class AppConfig {

    public interface URL {
        // Server constants
        String BASE_URL = "http://server.example:80/";
    }

    public static final String APP_VERSION = "2.9.31";
}
