/*
 * A TextView that draws its text with an icon font loaded from the app's assets, so setting one of
 * the constant glyph strings as text shows that icon. Each of the three constructors loads the
 * font.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconView extends TextView {
    
    public static final String ICON_SERACH = "\uf002";
    
    public static final String ICON_REFRESH = "\uf021";
    
    public static final String ICON_CLOSE = "\uf141";
    
    public static final String ICON_BACK = "\uf053";
    
    public static final String ICON_MORE = "\uf141";
    
    public static final String ICON_SHARE = "\uf045";
    
    public static final String ICON_COPY = "\uf0c1";

    public IconView(Context context) {
        super(context);
        loadIconFont(context);
    }
    
    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIconFont(context);
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadIconFont(context);
    }
    
    /**
     * A new Typeface is created from the asset on every construction; a missing asset makes
     * createFromAsset throw.
     */
    private void loadIconFont(Context context){
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf"));
    }
    
}
