/*
 * Resolves an Android Typeface for a text style and a font family name, caches what it loads, and
 * sets it on TextViews. The font name either comes from the caller or, in the two-argument
 * overloads, is chosen for them. That choice is the current application's font when an application
 * is set, and the theme's font style otherwise. The three-argument getTypeface maps the style's
 * name to a system typeface for "Default" and "Proxima Nova". For the other families it loads a
 * bundled asset file and stores it in a per-family map on the single shared instance. Icon fonts
 * take a separate path: one fixed file is loaded lazily, and any named file goes through a small
 * static LRU cache.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;
import android.widget.TextView;

import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.HashMap;
import java.util.HashSet;

/**
 * One instance is created eagerly and reached through getInstance or the static
 * addTextStyleExtractor. The private constructor keeps any other instance from being made.
 */
public class TypefaceManager {
    /**
     * Built during class initialization, so the maps below exist before any caller can reach them.
     */
    private static final TypefaceManager INSTANCE = new TypefaceManager();
    /**
     * Shared across the whole process and keyed by asset path. With the default entry size of one,
     * capacity 4 means a fifth distinct path evicts the least recently used entry, which is
     * reloaded from assets the next time it is requested.
     */
    private static LruCache<String,Typeface> fontIconTypeFaceCache = new LruCache<>(4);
    private final HashMap<TextStyle, Typeface> mTypefaces;
    /**
     * Each family map is keyed by the TextStyle object, so hits depend on TextStyle's equality,
     * while the asset that gets loaded depends only on getName(). Entries are never removed.
     */
    private final HashMap<TextStyle, Typeface> latoTypefaces;
    private final HashMap<TextStyle, Typeface> robotoTypefaces;
    private final HashMap<TextStyle, Typeface> robotoSlabTypefaces;
    private final HashMap<TextStyle, Typeface> sourceSansProTypefaces;
    private final HashMap<TextStyle, Typeface> libreFranklinTypefaces;

    public static TypefaceManager getInstance() {
        return INSTANCE;
    }

    /**
     * A second add of an extractor equal to one already present is ignored, per HashSet rules.
     */
    private final HashSet<TextStyleExtractor> mTextStyleExtractors;

    /**
     * Returns the live set, not a copy, so a caller that adds or removes changes what every later
     * caller sees.
     */
    public HashSet<TextStyleExtractor> getTextStyleExtractors() {
        return this.mTextStyleExtractors;
    }

    /**
     * Static, so registration can happen without fetching the instance first; it changes the same
     * set that getTextStyleExtractors returns.
     */
    public static void addTextStyleExtractor(final TextStyleExtractor textStyleExtractor) {
        INSTANCE.mTextStyleExtractors.add(textStyleExtractor);
    }

    private TypefaceManager() {
        super();
        this.mTypefaces = new HashMap<>();
        this.latoTypefaces = new HashMap<>();
        this.robotoTypefaces = new HashMap<>();
        this.robotoSlabTypefaces = new HashMap<>();
        this.sourceSansProTypefaces = new HashMap<>();
        this.libreFranklinTypefaces = new HashMap<>();
        this.mTextStyleExtractors = new HashSet<>();
    }

    /**
     * Picks the font name and delegates; the current application's font wins over the theme font
     * whenever an application is set.
     */
    public void applyTypeface(final TextView textView, final TextStyle textStyle) {
        // getCurrentApplication is called twice, once to test for null and once to read the font.
        if (ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
            applyTypeface(textView, textStyle, ZOHOCreator.INSTANCE.getCurrentApplication().getFont());
        } else {
            applyTypeface(textView, textStyle, ZCTheme.INSTANCE.getFontStyle());
        }
    }

    /**
     * A null style is ignored here instead of reaching getTypeface, which would throw. A null
     * result, such as for an unrecognized font name, leaves the TextView's current typeface
     * untouched.
     */
    public void applyTypeface(final TextView textView, final TextStyle textStyle, String fontName) {
        if (textStyle != null) {
            final Typeface typefaceForStyle = getTypeface(textView.getContext(), textStyle, fontName);
            if (typefaceForStyle != null) {
                textView.setTypeface(typefaceForStyle);
            }
        }
    }

    /**
     * Matching runs in two steps: the font name picks a family branch, then the style's name picks
     * a file or system face. Example: fontName "Lato" with a style named like
     * ZCCustomTextStyle.BOLD loads "lato/Lato-Bold.ttf" on the first call and stores it under that
     * style. Later calls return the stored object without touching assets. A font name that
     * matches no branch returns null.
     */
    public Typeface getTypeface(Context ctx, final TextStyle textStyle, String fontName) {
        // Checked before the try block, so this exception reaches the caller instead of being
        // turned into the default typeface.
        if (textStyle == null) {
            throw new IllegalArgumentException("Param 'textStyle' can't be null.");
        }
        Typeface tf = null;
        // Any exception inside is replaced by the normal default typeface. That includes a null
        // fontName failing on equals, a null style name, or a missing asset file.
        try {
            // This branch never reads ctx and never caches; system faces are looked up by family
            // names such as "sans-serif-light".
            if(fontName.equals("Default") || fontName.equals("Proxima Nova")) {
                if (textStyle.getName().equals(ZCCustomTextStyle.NORMAL.getName())) {
                    tf = Typeface.defaultFromStyle(Typeface.NORMAL);
                } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT.getName())) {
                    tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
                } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD.getName())) {
                    tf = Typeface.defaultFromStyle(Typeface.BOLD);
                } else if (textStyle.getName().equals(ZCCustomTextStyle.ITALIC.getName())) {
                    tf = Typeface.defaultFromStyle(Typeface.ITALIC);
                } else if (textStyle.getName().equals(ZCCustomTextStyle.BLACK.getName())) {
                    tf = Typeface.create("sans-serif-black", Typeface.NORMAL);
                } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD_ITALIC.getName())) {
                    tf = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                } else if (textStyle.getName().equals(ZCCustomTextStyle.EXTRA_BOLD.getName())) {
                    // EXTRA_BOLD has no heavier system face here, so it gets plain bold, the same
                    // as BOLD.
                    tf = Typeface.defaultFromStyle(Typeface.BOLD);
                } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT_ITALIC.getName())) {
                    tf = Typeface.create("sans-serif-light", Typeface.ITALIC);
                } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD.getName())) {
                    tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD_ITALIC.getName())) {
                    tf = Typeface.create("sans-serif-medium", Typeface.ITALIC);
                }
            } else if(fontName.equals("Lato")){
                // containsKey is used rather than a null check on get, so a stored null also
                // counts as a hit.
                if(latoTypefaces.containsKey(textStyle)){
                    tf = latoTypefaces.get(textStyle);
                } else{
                    // Names are compared with equals on getName(), so any style whose name matches
                    // a ZCCustomTextStyle constant gets that constant's file.
                    if (textStyle.getName().equals(ZCCustomTextStyle.NORMAL.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-Regular.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-Light.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-Bold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-Italic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BLACK.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-Black.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-BoldItalic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.EXTRA_BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-Black.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-LightItalic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-Semibold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-SemiboldItalic.ttf");
                    } else{
                        // Only the Lato branch has this fallback: a style name that matches none
                        // of the constants still gets the regular file.
                        tf = Typeface.createFromAsset(ctx.getAssets(), "lato/Lato-Regular.ttf");
                    }
                    // Reached only if loading succeeded. If createFromAsset throws, control jumps
                    // to the catch, nothing is stored, and the next call tries again.
                    latoTypefaces.put(textStyle,tf);
                }
            }
            else if(fontName.equals("Roboto")){
                if(robotoTypefaces.containsKey(textStyle)){
                    tf = robotoTypefaces.get(textStyle);
                } else{
                    if (textStyle.getName().equals(ZCCustomTextStyle.NORMAL.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-Regular.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-Light.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-Bold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-Italic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BLACK.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-Black.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-BoldItalic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.EXTRA_BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-Black.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-LightItalic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD.getName())) {
                        // In this family SEMI_BOLD maps to the Medium weight file, and
                        // SEMI_BOLD_ITALIC to MediumItalic.
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-Medium.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "Roboto/Roboto-MediumItalic.ttf");
                    }
                    // In this and the later family branches, a style name that matches no constant
                    // leaves tf null. That null is stored, so later calls for the same style
                    // return null straight from the map.
                    robotoTypefaces.put(textStyle,tf);
                }
            }
            else if(fontName.equals("SourceSans Pro")){
                if(sourceSansProTypefaces.containsKey(textStyle)){
                    tf = sourceSansProTypefaces.get(textStyle);
                } else{
                    if (textStyle.getName().equals(ZCCustomTextStyle.NORMAL.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-Regular.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-Light.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-Bold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-Italic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BLACK.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-Black.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-BoldItalic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.EXTRA_BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-Black.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-LightItalic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-Semibold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "SourceSansPro/SourceSansPro-SemiboldItalic.ttf");
                    }
                    sourceSansProTypefaces.put(textStyle,tf);
                }
            }
            else if(fontName.equals("LibreFranklin")){
                if(libreFranklinTypefaces.containsKey(textStyle)){
                    tf = libreFranklinTypefaces.get(textStyle);
                } else{
                    if (textStyle.getName().equals(ZCCustomTextStyle.NORMAL.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-Regular.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-Light.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-Bold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-Italic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BLACK.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-Black.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-BoldItalic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.EXTRA_BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-Black.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-LightItalic.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-SemiBold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "LibreFranklin/LibreFranklin-SemiBoldItalic.ttf");
                    }
                    libreFranklinTypefaces.put(textStyle,tf);
                }
            }
            else if(fontName.equals("Roboto Slab")){
                if(robotoSlabTypefaces.containsKey(textStyle)){
                    tf = robotoSlabTypefaces.get(textStyle);
                } else{
                    if (textStyle.getName().equals(ZCCustomTextStyle.NORMAL.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Regular.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Light.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Bold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.ITALIC.getName())) {
                        // Roboto Slab uses upright files only. ITALIC maps to Regular and
                        // LIGHT_ITALIC to Light, while BLACK, BOLD_ITALIC, EXTRA_BOLD and both
                        // semi-bold styles all map to Bold.
                        tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Regular.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BLACK.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Bold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.BOLD_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Bold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.EXTRA_BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Bold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.LIGHT_ITALIC.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Light.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD.getName())) {
                        tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Bold.ttf");
                    } else if (textStyle.getName().equals(ZCCustomTextStyle.SEMI_BOLD_ITALIC.getName())) {
                            tf = Typeface.createFromAsset(ctx.getAssets(), "RobotoSlab/RobotoSlab-Bold.ttf");
                    }
                    robotoSlabTypefaces.put(textStyle,tf);
                }
            }
        }
        catch(Exception e){
            // Not cached, so a family whose asset keeps failing is retried on every call.
            tf = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
        // Null is possible here for an unknown font name, or, outside the Lato branch, for an
        // unmatched style name.
        return tf;
    }

    /**
     * Makes the same font choice as the TextView overload. Unlike applyTypeface, it passes a null
     * style on to the three-argument version, which throws.
     */
    public Typeface getTypeface(final Context ctx, final TextStyle textStyle) {
        if (ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
            return getTypeface(ctx, textStyle, ZOHOCreator.INSTANCE.getCurrentApplication().getFont());
        } else {
            return getTypeface(ctx, textStyle, ZCTheme.INSTANCE.getFontStyle());
        }
    }

    /**
     * Returns an asset path rather than a Typeface. Only the NORMAL style changes it; every other
     * style returns the Proxima Nova regular path whatever the font.
     */
    public String getAssetsPath(final TextStyle textStyle) {
        // The theme font is read first and overwritten when an application is current, giving the
        // same precedence as applyTypeface.
        String fontStyle = ZCTheme.INSTANCE.getFontStyle();
        if (ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
            fontStyle = ZOHOCreator.INSTANCE.getCurrentApplication().getFont();
        }
        // Example: "Default" or any unlisted font name with NORMAL keeps this value, as do all
        // styles other than NORMAL.
        String assetPath = "proximanova/ProximaNova-Regular.otf";
        // Compared by object equality with the constant, unlike getTypeface, which compares names.
        if (textStyle.equals(ZCCustomTextStyle.NORMAL)) {
            if(fontStyle.equals("Roboto")){
                assetPath = "Roboto/Roboto-Regular.ttf";
            }
            else if(fontStyle.equals("Roboto Slab")){
                assetPath = "RobotoSlab/RobotoSlab-Regular.ttf";
            }
            else if(fontStyle.equals("LibreFranklin")){
                assetPath = "LibreFranklin/LibreFranklin-Regular.ttf";
            }
            else if(fontStyle.equals("SourceSans Pro")){
                assetPath = "SourceSansPro/SourceSansPro-Regular.ttf";
            }
            else if(fontStyle.equals("Lato")){
                assetPath = "lato/Lato-Regular.ttf";
            }
            else if(fontStyle.equals("Proxima Nova")){
                assetPath = "proximanova/ProximaNova-Regular.otf";
            }
        }
        return assetPath;
    }

    /**
     * Loaded once from "fonticon.ttf" and kept for the instance's lifetime, apart from the LRU
     * cache.
     */
    private Typeface fontIconTypeface;
    /**
     * A null view is silently ignored.
     */
    public void applyFontIconTypeface(final TextView textView){
        if(textView == null){
            return;
        }
        // The first call loads the file using whatever context it has; later calls reuse that
        // typeface whatever context they pass.
        final Typeface typefaceForStyle = getFontIconTypeface(textView.getContext());
        textView.setTypeface(typefaceForStyle);
    }

    public Typeface getFontIconTypeface(Context context){
        // If createFromAsset throws, the field stays null and the exception goes to the caller, so
        // the next call tries again.
        if(fontIconTypeface == null){
            fontIconTypeface = Typeface.createFromAsset(context.getAssets(), "fonticon.ttf");
        }
        return fontIconTypeface;
    }

    /**
     * Static and uses only the static cache, so it needs no instance.
     */
    public static Typeface getFontIconTypeFaceForTTFFile(Context context, String ttfFilePath) {
        Typeface fontIconTypeFace = fontIconTypeFaceCache.get(ttfFilePath);
        // On a miss the file is loaded and cached, which also covers a path that was evicted
        // earlier.
        if (fontIconTypeFace == null) {
            fontIconTypeFace = Typeface.createFromAsset(context.getAssets(), ttfFilePath);
            // Reached only after a successful load; a failing path throws to the caller and leaves
            // nothing cached.
            fontIconTypeFaceCache.put(ttfFilePath, fontIconTypeFace);
        }
        return fontIconTypeFace;
    }
}
