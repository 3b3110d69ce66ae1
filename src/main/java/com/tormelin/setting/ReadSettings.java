/*
 * Holds reader display values that captureCurrent fills from the SettingManager singleton and that
 * apply or applyFields push back into it. Capture reads each value through a SettingManager getter
 * into the matching setter. apply passes the theme name, text colour, background mode, scheme
 * image, scheme background colour, touch points and touch coords to applyFields, which also copies
 * page turn type, read mode, page animation and auto-scroll speed from the snapshot. The other
 * captured values, such as font path, paddings, brightness, margin and update time, are never
 * written back by this class.
 */
package com.tormelin.setting;

import android.graphics.PointF;

import com.tormelin.ApplicationInit;
import com.tormelin.setting.color.ColorSetting;
import com.fenlevel.swreader.R;

/**
 * Snapshot of reading settings copied from SettingManager and written back by apply. BACKGROUND_IMAGE is
 * 1 and BACKGROUND_COLOR is 2.
 */
public class ReadSettings {
    public static final int BACKGROUND_IMAGE = 1;
    public static final int BACKGROUND_COLOR = 2;
    private int autoScrollSpeed;
    private int backgroundColor;
    private String backgroundImage;
    private String defaultName;
    private int fontColor;
    private String schemeImage;
    private String fontPath;
    private int schemeTextColor;
    private int marginLeft;
    private int backgroundMode;
    private int pageAnimation;
    private int paddingBottom;
    private int paddingTop;
    private int readMode;
    private int schemeBackgroundColor;
    private String themeName;
    private String skinName;
    private long updateTime;
    private int brightness;
    private int pageTurnType;
    /**
     * Never null: the constructor sets {0, 0} and setTouchCoords ignores null, so getTouchCoords
     * can clone it without a check.
     */
    private float[] touchCoords;
    /**
     * Never null for the same reason as touchCoords: the constructor fills both points and
     * setTouchPoints ignores null.
     */
    private PointF[] touchPoints;

    /**
     * Returns a new instance on each call, so no state is shared between snapshots taken at
     * different times.
     */
    public static ReadSettings captureCurrent() {
        SettingManager manager = SettingManager.getInstance();
        ReadSettings readSettings = new ReadSettings();
        // Only mode 1 counts as an image background. Any other value is stored as BACKGROUND_COLOR and
        // takes the background colour instead.
        if (manager.getBackgroundMode() == SettingManager.BACKGROUND_IMAGE) {
            readSettings.setBackgroundMode(BACKGROUND_IMAGE);
            // The scheme image comes from getBackgroundImagePath, while the separate
            // backgroundImage field below comes from getBackgroundImage; apply passes on only the
            // scheme image.
            readSettings.setSchemeImage(manager.getBackgroundImagePath());
        } else {
            readSettings.setBackgroundMode(BACKGROUND_COLOR);
            // In colour mode apply writes back schemeBackgroundColor; the plain backgroundColor
            // set below is not read by apply.
            readSettings.setSchemeBackgroundColor(manager.getBackgroundColor());
        }
        // The scheme text colour, theme name, skin name and touch points are not captured, nor is the
        // scheme background colour in image mode. Applying this snapshot therefore writes an empty theme and the sentinel
        // touch points.
        readSettings.setFontPath(manager.getFontPath());
        readSettings.setDefaultName(manager.getDefaultName());
        readSettings.setBackgroundImage(manager.getBackgroundImage());
        readSettings.setPaddingTop(manager.getPaddingTop());
        readSettings.setBackgroundColor(manager.getBackgroundColor());
        readSettings.setTextColor(manager.getTextColor());
        readSettings.setPaddingBottom(manager.getPaddingBottom());
        readSettings.setBrightness(manager.getBrightness());
        readSettings.setMarginLeft(manager.getMarginLeft());
        readSettings.setUpdateTime(manager.getUpdateTime());
        // setTouchCoords stores the manager's array itself without copying it, and keeps the {0,
        // 0} default if the manager returns null.
        readSettings.setTouchCoords(manager.getTouchCoords());
        readSettings.setPageTurnType(manager.getPageTurnType());
        readSettings.setReadMode(manager.getReadMode());
        readSettings.setPageAnimation(manager.getPageAnimation());
        readSettings.setAutoScrollSpeed(manager.getAutoScrollSpeed());
        return readSettings;
    }

    /**
     * Static accessors for the two mode constants; applyFields compares against
     * getBackgroundImageMode to pick which background value to write.
     */
    public static int getBackgroundImageMode() {
        return BACKGROUND_IMAGE;
    }

    public static int getBackgroundColorMode() {
        return BACKGROUND_COLOR;
    }

    /**
     * Defaults are the image background mode, the localized default name, touch coords {0, 0}, and both touch
     * points at (-99999, -99999).
     */
    public ReadSettings() {
        this.backgroundMode = BACKGROUND_IMAGE;
        this.defaultName = ApplicationInit.appContext.getString(R.string.string_defaule);
        this.touchCoords = new float[]{0.0f, 0.0f};
        this.touchPoints = new PointF[]{new PointF(-99999.0f, -99999.0f), new PointF(-99999.0f, -99999.0f)};
    }

    public String getThemeName() {
        // A null name reads as an empty string, so apply never hands null to setThemeName.
        return this.themeName == null ? "" : this.themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public int getBackgroundMode() {
        return this.backgroundMode;
    }

    public void setBackgroundMode(int backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public String getSchemeImage() {
        return this.schemeImage;
    }

    public void setSchemeImage(String schemeImage) {
        this.schemeImage = schemeImage;
    }

    public String getFontPath() {
        return this.fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getSchemeBackgroundColor() {
        return this.schemeBackgroundColor;
    }

    public void setSchemeBackgroundColor(int schemeBackgroundColor) {
        this.schemeBackgroundColor = schemeBackgroundColor;
    }

    public int getSchemeTextColor() {
        return this.schemeTextColor;
    }

    public void setSchemeTextColor(int schemeTextColor) {
        this.schemeTextColor = schemeTextColor;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return this.paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public String getDefaultName() {
        return this.defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getMarginLeft() {
        return this.marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public String getBackgroundImage() {
        return this.backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return this.fontColor;
    }

    public void setTextColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getSkinName() {
        return this.skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public float[] getTouchCoords() {
        // Returns a copy, so writing to the result leaves the snapshot unchanged; setting
        // result[0] to 5 on a fresh instance still leaves the stored value at 0.
        return this.touchCoords.clone();
    }

    public void setTouchCoords(float[] touchCoords) {
        // Null is ignored and the previous array stays; a non-null array is stored as given, so
        // later writes by the caller to that array show through here.
        if (touchCoords != null) {
            this.touchCoords = touchCoords;
        }
    }

    public PointF[] getTouchPoints() {
        // The array is cloned but the PointF objects in it are shared, so changing a returned
        // point's x also changes the point held here.
        return this.touchPoints.clone();
    }

    public void setTouchPoints(PointF[] touchPoints) {
        if (touchPoints != null) {
            this.touchPoints = touchPoints;
        }
    }

    public int getPageTurnType() {
        return this.pageTurnType;
    }

    public void setPageTurnType(int pageTurnType) {
        this.pageTurnType = pageTurnType;
    }

    public int getReadMode() {
        return this.readMode;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public int getPageAnimation() {
        return this.pageAnimation;
    }

    public void setPageAnimation(int pageAnimation) {
        this.pageAnimation = pageAnimation;
    }

    public int getAutoScrollSpeed() {
        return this.autoScrollSpeed;
    }

    public void setAutoScrollSpeed(int autoScrollSpeed) {
        this.autoScrollSpeed = autoScrollSpeed;
    }

    /**
     * A null snapshot is ignored. The snapshot is passed as the last argument so applyFields also
     * writes its page turn type, read mode, page animation and auto-scroll speed.
     */
    public static void apply(ReadSettings readSettings) {
        if (readSettings != null) {
            applyFields(readSettings.getThemeName(), readSettings.getTextColor(), readSettings.getBackgroundMode(), readSettings.getSchemeImage(),
                    readSettings.getSchemeBackgroundColor(), readSettings.getTouchPoints(), readSettings.getTouchCoords(),readSettings);
        }
    }

    /**
     * Writes the given fields into SettingManager. Only one of background image and background
     * colour is written, chosen by the mode.
     */
    public static void applyFields(String themeName, int textColor, int backgroundMode, String backgroundImage, int backgroundColor, PointF[] touchPoints, float[] touchCoords,ReadSettings readSettings) {
        SettingManager manager = SettingManager.getInstance();
        manager.setThemeName(themeName);
        manager.setBackgroundMode(backgroundMode);
        // Image mode sets only the background image, and any other mode sets only the background colour. The
        // other value keeps its current setting.
        if (backgroundMode == getBackgroundImageMode()) {
            manager.setBackgroundImage(backgroundImage);
        } else {
            manager.setBackgroundColor(backgroundColor);
        }
        // The text colour is passed together with the value ColorSetting.indexOfColor returns for
        // it.
        manager.setTextColor(textColor, ColorSetting.indexOfColor(textColor));
        // From apply these arrays are fresh ones made by the getters, not the snapshot's own
        // arrays.
        manager.setTouchPoints(touchPoints);
        manager.setTouchCoords(touchCoords);
        // Callers passing null write only the theme, background, text colour and touch values, and
        // the four values below keep their current manager settings.
        if(null != readSettings){
            manager.setPageTurnType(readSettings.getPageTurnType());
            manager.setReadMode(readSettings.getReadMode());
            manager.setPageAnimation(readSettings.getPageAnimation());
            manager.setAutoScrollSpeed(readSettings.getAutoScrollSpeed());
        }
    }
}
