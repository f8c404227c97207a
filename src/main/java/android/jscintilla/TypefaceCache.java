/*
 * Process-wide lookup of typefaces by display name, built once on first use from two system
 * families plus two fonts loaded from the app's assets. getInstance uses double-checked locking on
 * a volatile field so that only one instance is created. The Context given on later calls is not
 * used.
 */
package android.jscintilla;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.ArrayMap;

import java.util.Map;

public class TypefaceCache {
    private final Map<String, Typeface> typefaces;
    private static volatile TypefaceCache instance;

    private TypefaceCache(Context context){
        typefaces = new ArrayMap<>();
        typefaces.put("Sans Serif", Typeface.SANS_SERIF);
        typefaces.put("Monospace", Typeface.MONOSPACE);

        AssetManager assets = context.getAssets();
        typefaces.put("Inconsolata", Typeface.createFromAsset(assets, "fonts/Inconsolata-Regular.ttf"));
        typefaces.put("Source Code Pro", Typeface.createFromAsset(assets, "fonts/SourceCodePro-Regular.ttf"));
    }

    public static TypefaceCache getInstance(Context context){
        if(instance == null) {
            synchronized (TypefaceCache.class) {
                if(instance == null) {
                    instance = new TypefaceCache(context);
                }
            }
        }
        return instance;
    }

    public Typeface getTypeface(String name){
        // Returns null for any name other than the four registered ones.
        return typefaces.get(name);
    }
}
