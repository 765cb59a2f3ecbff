// Stand-in for vstechlab EasyFonts: Roboto typefaces from the app's assets/fonts.
package com.vstechlab.easyfonts;

import android.content.Context;
import android.graphics.Typeface;

public final class EasyFonts {
    private EasyFonts() {
    }

    public static Typeface robotoThin(Context context) {
        return font(context, "Roboto-Thin.ttf");
    }

    public static Typeface robotoThinItalic(Context context) {
        return font(context, "Roboto-ThinItalic.ttf");
    }

    public static Typeface robotoRegular(Context context) {
        return font(context, "Roboto-Regular.ttf");
    }

    private static Typeface font(Context context, String file) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
    }
}
