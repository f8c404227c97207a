package mao.filebrowser.plugin.editor.syntax;

import android.content.Context;
import android.content.res.AssetManager;

import com.typesafe.config.tree.l;
import com.typesafe.config.c_2;
import com.typesafe.config.d;
import com.typesafe.config.k;
import com.typesafe.config.m;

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
    static final class SyntaxIncluder implements d {

        private Context context;

        SyntaxIncluder(Context context) {
            this.context = context;
        }

        @Override
        public k a(c_2 context, String name) {
            // Included names go through the same lookup as top-level files, so a file in the
            // syntax directory also overrides an included asset.
            return loadConfig(this.context, name).a();
        }

        @Override
        public d a(d includer) {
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
    private static com.typesafe.config.a_2 loadConfig(Context context, String name) {
        // A file in the syntax directory takes precedence over the asset of the same name. Files
        // copied there by copySyntaxAssets therefore override the assets once edited.
        File configFile = new File(syntaxDir, name);
        if (configFile.exists()) {
            return com.typesafe.config.b_2.a(configFile, m.a());
        }

        try (InputStream is = context.getAssets()
            .open("syntax/" + name)) {
            return com.typesafe.config.b_2.a(new InputStreamReader(is, Charset.defaultCharset()), m.a());
        } catch (IOException e) {
            // File not found
            return l.a();
        }
    }

    /**
     * Loads the file patterns config.
     *
     * @param context Application context.
     *
     * @return The resolved configuration.
     */
    static com.typesafe.config.a_2 loadPatterns(Context context) {
        // Parsed with default options, so includes in patterns.conf are not routed through
        // SyntaxIncluder.
        return loadConfig(context, "patterns.conf").b();
    }

    /**
     * Loads a scheme config with {@code default-scheme.conf} as fallback.
     *
     * @param context Application context.
     * @param name Schema file name.
     *
     * @return The configuration.
     */
    static com.typesafe.config.a_2 loadSchemeConfig(Context context, String name) {
        // Parse options resolving includes through the syntax files
        final m baseOptions = m.a()
            .b(new SyntaxIncluder(context));
        // Loaded on every call. It is also the whole result when the scheme file can't be read
        // from either place.
        com.typesafe.config.a_2 defaultSchemaConfig = loadConfig(context, "default-scheme.conf");

        File configFile = new File(syntaxDir, name);
        if (configFile.exists()) {
            return com.typesafe.config.b_2.a(configFile, baseOptions)
                // Merge default config
                .a(defaultSchemaConfig);
        }

        try (InputStream is = context.getAssets()
            .open("syntax/" + name)) {
            return com.typesafe.config.b_2.a(new InputStreamReader(is, Charset.defaultCharset()),
                baseOptions)
                // Merge default config
                .a(defaultSchemaConfig);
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
            InputStream in = assets.open("syntax/" + fileName);
            OutputStream out = new FileOutputStream(new File(targetDir, fileName));
            // An IOException on any file ends the loop, and the files copied before it stay.
            IoUtils.copy(in, out, 8192);
        }
    }
}
