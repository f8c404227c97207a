package com.app.config;

/**
 * The app's configuration; BaseApp takes the one instance.
 */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }
}
