package app.code.main.core.config;

/**
 * Build settings. The App Center secret is empty, so App Center is not started.
 */
public class AppConfig {
    public static String appCenterSecret = "";
}
