/*
 * Loads skin resources from the app's assets. PNG files become Drawables decoded as high-density
 * and cached by name, and up to four image names combine into a StateListDrawable. XML drawables
 * and layouts are parsed from "assets/iflytek_skin/", and key=value config files are read into
 * lower-cased maps. Two static maps act as caches shared by all callers, and the public drawable
 * getters are synchronized on the class, so one cache check and its put don't interleave with
 * another's.
 */
package com.iflytek.cloud.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cloud.msc.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class w {
    /**
     * Image name (without ".png") to decoded drawable. Entries are only ever added, so each name
     * is decoded once while the class stays loaded.
     */
    private static HashMap<String, Drawable> e = new HashMap<String, Drawable>();
    /**
     * Holds both state-list drawables by list name and single images by name from the array
     * getter, so the two kinds of key share one space.
     */
    private static HashMap<String, Drawable> f = new HashMap<String, Drawable>();
    public static int a = 3;
    public static int d = 8;
    public static int c = 7;
    public static int b = 4;
    /**
     * Caches the SDK level, and 0 means it has not been parsed yet.
     */
    private static int g = 0;

    public static int a() {
        if (g == 0) {
            g = Integer.parseInt(Build.VERSION.SDK);
        }
        return g;
    }

    /**
     * XML drawables are parsed fresh on every call, with no caching.
     */
    public static synchronized Drawable a(Context context, String fileName) throws Exception {
        DebugLog.log("getDrawableXml = " + fileName);
        Drawable dwb = d(context, fileName);
        return dwb;
    }

    /**
     * StateListDrawable picks the first entry whose states match, so the catch-all empty state
     * goes last. For example, a pressed, enabled view fails the not-enabled entry and then matches
     * the pressed one. Null names are skipped.
     */
    private static Drawable a(Context context, String normal, String pressed, String focused, String disabled, boolean isSkinInSd) throws Exception {
        StateListDrawable bg = new StateListDrawable();

        String[] states = new String[]{normal, pressed, focused, disabled};
        if (states[3] != null) {
            bg.addState(new int[]{-android.R.attr.state_enabled}, a(context, states[3], isSkinInSd));
        }
        if (states[1] != null) {
            bg.addState(new int[]{android.R.attr.state_pressed}, a(context, states[1], isSkinInSd));
        }
        if (states[2] != null) {
            bg.addState(new int[]{android.R.attr.state_focused}, a(context, states[2], isSkinInSd));
        }
        if (states[0] != null) {
            bg.addState(new int[]{}, a(context, states[0], isSkinInSd));
        }
        return bg;
    }

    public static synchronized Drawable a(Context context, String fileName, boolean isSkinOnSd) throws Exception {
        Drawable dwb = null;
        dwb = e.get(fileName);
        // A null decode result is stored too, but get then returns null again, so that name is
        // retried on the next call.
        if (dwb == null) {
            dwb = c(context, fileName, isSkinOnSd);
            e.put(fileName, dwb);
        }
        return dwb;
    }

    /**
     * states is copied into four slots, so {"n", "p"} yields only normal and pressed, and more
     * than four elements throws. A cache hit ignores states entirely.
     */
    public static synchronized Drawable a(Context context, String name, String[] states, boolean isSkinOnSd) throws Exception {
        Drawable drawable = f.get(name);
        String[] picNames = new String[]{null, null, null, null};
        for (int i = 0; i < states.length; i++) {
            picNames[i] = states[i];
        }
        if (drawable == null) {
            drawable = a(context, picNames[0], picNames[1], picNames[2], picNames[3], isSkinOnSd);
            f.put(name, drawable);
        }
        return drawable;
    }

    /**
     * inflate with a parent attaches the view to it and returns the parent, while a null parent
     * returns the inflated root. ".xml" is appended to the name here.
     */
    public static View a(Context c, String fileName, ViewGroup parent) throws Exception {
        DebugLog.log("extractView = " + fileName);
        SkinPath.getInstance();
        String pathFileName = "assets/iflytek_skin/" + fileName + ".xml";
        XmlResourceParser parser = c.getAssets().openXmlResourceParser(pathFileName);
        LayoutInflater factory = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ret = factory.inflate(parser, parent);
        return ret;
    }

    public static synchronized Drawable[] a(Context context, String[] names, boolean isSkinOnSd) throws Exception {
        Drawable[] drawables = new Drawable[names.length];
        // Results keep the order of names, and each miss goes through the single-image cache
        // before being stored in f as well.
        for (int i = 0; i < names.length; i++) {
            Drawable dwb = f.get(names[i]);
            if (dwb == null) {
                dwb = a(context, names[i], isSkinOnSd);
                f.put(names[i], dwb);
            }
            drawables[i] = dwb;
        }
        return drawables;
    }

    /**
     * 解析一行的属性，含“#”或“;”的行跳过
     */
    private static String[] a(String line) {
        String[] keyAndValue = null;
        // The check finds the characters anywhere on the line, not only at its start, so
        // "color=#fff" is skipped too.
        if (line.indexOf("#") == -1 && line.indexOf(";") == -1) {
            keyAndValue = b(line);
        }
        return keyAndValue;
    }

    /**
     * 打开assets下面的文件
     */
    private static InputStream b(Context context, String imageName, boolean isSkinOnSd) throws IOException {
        String fileName = null;
        // Both cases open from assets. Only the path prefix differs: the SkinPath skin path when
        // the flag is false, "iflytek_skin/" when it is true.
        if (!isSkinOnSd) {
            fileName = SkinPath.getInstance().getSkinPath() + imageName;
        } else {
            SkinPath.getInstance();
            fileName = "iflytek_skin/" + imageName;
        }

        return context.getAssets().open(fileName);
    }

    /**
     * Keys and values are lower-cased, a repeated key keeps its last value, and a read error
     * returns the pairs gathered so far.
     */
    public static HashMap<String, String> b(Context context, String fileName) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            while (line != null) {
                String[] keyAndValue = a(line);
                // Lines like "a=b=c" (three parts) or "a=" (one part) are dropped here.
                if (keyAndValue != null && keyAndValue.length == 2) {
                    String key = keyAndValue[0];
                    String value = keyAndValue[1];
                    dataMap.put(key.toLowerCase(), value.toLowerCase());
                }
                line = reader.readLine();
            }
            return dataMap;
        } catch (Exception e) {
            DebugLog.log("ConfigFile Load error!");
        }
        return dataMap;

    }

    /**
     * Splits "key=value" into the trimmed key and value; null when the line has no "=".
     */
    private static String[] b(String line) {
        String[] values = null;
        if (line.indexOf("=") == -1) {
            return null;
        }
        // split drops trailing empty strings, so "key=" gives one element and is left untrimmed.
        values = line.split("=");
        if (values != null && values.length >= 2) {
            values[0] = values[0].trim();
            values[1] = values[1].trim();
        }
        return values;
    }

    private static XmlResourceParser c(Context context, String fileName) throws IOException {
        SkinPath.getInstance();
        // Unlike the layout path, no ".xml" is appended, so callers pass the full file name.
        String pathFileName = "assets/iflytek_skin/" + fileName;

        return context.getAssets().openXmlResourceParser(pathFileName);
    }

    private static Drawable c(Context context, String fileName, boolean isSkinOnSd) throws Exception {
        Drawable ret = null;
        InputStream is = b(context, fileName + ".png", isSkinOnSd);
        TypedValue typedValue = new TypedValue();
        // Marks the source as high-density so decoding scales to the screen. For example, a 48px
        // image on a 320dpi screen comes out at 48 × 320 / 240 = 64px.
        typedValue.density = DisplayMetrics.DENSITY_HIGH;
        // When the SDK level is above field a, the overload that takes decode options is used,
        // with null options.
        if (a() > a) {
            ret = Drawable.createFromResourceStream(context.getResources(), typedValue, is, fileName, null);
        } else {
            ret = Drawable.createFromResourceStream(context.getResources(), typedValue, is, fileName);
        }
        if (is != null) {
            is.close();
        }
        return ret;
    }

    private static Drawable d(Context context, String fileName) throws Exception {
        Drawable ret = null;
        XmlResourceParser parser = c(context, fileName);
        ret = Drawable.createFromXml(context.getResources(), parser);
        // The parser is closed only after createFromXml has consumed it.
        if (parser != null) {
            parser.close();
        }
        return ret;
    }
}
