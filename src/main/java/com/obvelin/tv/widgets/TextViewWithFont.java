/*
 * Text view that picks a font asset and a style from XML attributes and applies them when created.
 * Each constructor stores the context and then calls init, which reads customFont and customStyle,
 * loads the typeface with initializeFont and applies it with setFontType. The context must be
 * stored before init because both helpers use it.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvelin.tv.R;

public class TextViewWithFont extends  AppCompatTextView {

    private Context context;
    /**
     * Style code read from customStyle; setFontType maps 0 to normal, 1 to bold, 2 to italic and
     * any other value to the typeface's own style.
     */
    private int fontType;
    private int TYPE_HEAVY = 2;
    private int TYPE_NORMAL = 0;
    private int TYPE_BOLD = 1;
    private int TYPE_ICON = 3;

    public TextViewWithFont(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewWithFont, defStyle, 0);

        // customFont picks the font file, defaulting to TYPE_BOLD (1), which loads "normal.ttf".
        // customStyle picks the style, defaulting to TYPE_NORMAL.
        int font = array.getInt(R.styleable.TextViewWithFont_customFont, TYPE_BOLD);
        fontType = array.getInt(R.styleable.TextViewWithFont_customStyle, TYPE_NORMAL);

        // Recycled before the font loads, since both values are already copied out.
        array.recycle();

        // Any failure while loading or applying the font is only printed, so the view keeps the
        // typeface it already had.
        try {
            setFontType(initializeFont(font));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Font code 2 loads bold.ttf, 3 the icon font, and every other value, including the default 1,
     * loads normal.ttf; each call creates a new Typeface from the app's assets.
     */
    public Typeface initializeFont(int typeFont) {

        if(typeFont == TYPE_HEAVY){
            return Typeface.createFromAsset(context.getApplicationContext().getAssets(), "bold.ttf");
        }else if(typeFont == TYPE_ICON){
            return Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fontawesome-webfont.ttf");
        }else{
            return Typeface.createFromAsset(context.getApplicationContext().getAssets(), "normal.ttf");
        }
    }

    public void setFontType(Typeface tf) {

        if(fontType == TYPE_NORMAL){
            this.setTypeface(tf, Typeface.NORMAL);
        }else if(fontType == TYPE_BOLD){
            this.setTypeface(tf, Typeface.BOLD);
        }else if(fontType == TYPE_HEAVY){
            this.setTypeface(tf, Typeface.ITALIC);
        }else{
            this.setTypeface(tf);
        }
    }
}
