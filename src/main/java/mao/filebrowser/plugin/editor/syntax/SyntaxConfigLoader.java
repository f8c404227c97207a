package mao.filebrowser.plugin.editor.syntax;

import android.content.Context;
import android.content.res.AssetManager;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigIncludeContext;
import com.typesafe.config.ConfigIncluder;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigParseOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

import mao.filebrowser.ui.BaseApp;

import org.tallafen.node.IoUtils;

/**
 * Loads config for syntax highlight as HOCON.
 */
public final class SyntaxConfigLoader {

    /**
     * Resolves includes from the syntax directory, or from the assets if the
     * file is not there.
     */
    static final class SyntaxIncluder implements ConfigIncluder {

        private Context context;

        SyntaxIncluder(Context context) {
            this.context = context;
        }

        @Override
        public ConfigObject include(ConfigIncludeContext context, String name) {
            // Included names go through the same lookup as top-level files, so a file in the
            // syntax directory also overrides an included asset.
            return loadConfig(this.context, name).root();
        }

        @Override
        public ConfigIncluder withFallback(ConfigIncluder includer) {
            // Other includers are not chained
            return this;
        }
    }

    /**
     * Resolved once when the class loads, from the application instance rather than from the
     * context passed to each method.
     */
    private static final File syntaxDir = BaseApp.getInstance()
        .getExternalFilesDir("syntax");

    /**
     * Loads a config file from the syntax directory, or from the assets if it
     * does not exist there.
     *
     * @param context Application context.
     * @param name File name of config.
     *
     * @return Config object, empty if the asset can't be read.
     */
    private static Config loadConfig(Context context, String name) {
        // A file in the syntax directory takes precedence over the asset of the same name. Files
        // copied there by copySyntaxAssets therefore override the assets once edited.
        File configFile = new File(syntaxDir, name);
        if (configFile.exists()) {
            return ConfigFactory.parseFile(configFile, ConfigParseOptions.defaults());
        }

        try (InputStream is = context.getAssets()
            .open("syntax/" + name)) {
            return ConfigFactory.parseReader(new InputStreamReader(is, Charset.defaultCharset()),
                ConfigParseOptions.defaults());
        } catch (IOException e) {
            // File not found
            return ConfigFactory.empty();
        }
    }

    /**
     * Loads the file patterns config.
     *
     * @param context Application context.
     *
     * @return The resolved configuration.
     */
    static Config loadPatterns(Context context) {
        // Parsed with default options, so includes in patterns.conf are not routed through
        // SyntaxIncluder.
        return loadConfig(context, "patterns.conf").resolve();
    }

    /**
     * Loads a scheme config with {@code default-scheme.conf} as fallback.
     *
     * @param context Application context.
     * @param name Schema file name.
     *
     * @return The configuration.
     */
    static Config loadSchemeConfig(Context context, String name) {
        // Parse options resolving includes through the syntax files
        final ConfigParseOptions baseOptions = ConfigParseOptions.defaults()
            .setIncluder(new SyntaxIncluder(context));
        // Loaded on every call. It is also the whole result when the scheme file can't be read
        // from either place.
        Config defaultSchemaConfig = loadConfig(context, "default-scheme.conf");

        File configFile = new File(syntaxDir, name);
        if (configFile.exists()) {
            return ConfigFactory.parseFile(configFile, baseOptions)
                // Merge default config
                .withFallback(defaultSchemaConfig);
        }

        try (InputStream is = context.getAssets()
            .open("syntax/" + name)) {
            return ConfigFactory.parseReader(new InputStreamReader(is, Charset.defaultCharset()),
                baseOptions)
                // Merge default config
                .withFallback(defaultSchemaConfig);
        } catch (IOException e) {
            // Can't read config
            return defaultSchemaConfig;
        }
    }

    /**
     * Copies all config files to the directory.
     *
     * @param context Application context.
     * @param targetDir The target directory.
     */
    public static void copySyntaxAssets(Context context, File targetDir) throws IOException {
        if (!targetDir.exists()) {
            // Create target dir.
            targetDir.mkdirs();
        }
        AssetManager assets = context.getAssets();
        // Only the top level of assets/syntax is listed. Each name is written as a file in
        // targetDir, replacing a file of the same name, and other files there are left alone.
        String[] children = assets.list("syntax");
        if (children == null) {
            return;
        }

        for (String fileName : children) {
            try (InputStream in = assets.open("syntax/" + fileName);
                 OutputStream out = new FileOutputStream(new File(targetDir, fileName))) {
                // An IOException on any file ends the loop, and the files copied before it stay.
                IoUtils.copy(in, out, 8192);
            }
        }
    }
}
