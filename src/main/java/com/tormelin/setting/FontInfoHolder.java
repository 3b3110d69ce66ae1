/*
 * Holds one font's name, URL, path, id and file name, each a private string with a getter and
 * setter. Nothing here checks or links the values, and each starts as null.
 */
package com.tormelin.setting;

public class FontInfoHolder {
    private String fontName;
    private String fontUrl;
    private String fontPath;
    private String fontId;
    private String fontFile;
    public String getFontName() {
        return fontName;
    }
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
    public String getFontUrl() {
        return fontUrl;
    }
    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }
    public String getFontPath() {
        return fontPath;
    }
    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }
    public String getFontId() {
        return fontId;
    }
    public void setFontId(String fontId) {
        this.fontId = fontId;
    }
    public String getFontFile() {
        return fontFile;
    }
    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }
}
