package com.tortaro.entities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's settings, kept in SharedPreferences; each setter saves at once. Sizes are pixels.
 * Night mode keeps the day colours aside and gives them back when it ends; the page factory draws
 * the night background while IsOnNightMode() answers true.
 */
public class ReadSettingEntity {
	private static final int NIGHT_TEXT_COLOR = 0xFF949294;
	private SharedPreferences sp;
	private float dp;

	public ReadSettingEntity(Context context) {
		sp = context.getSharedPreferences("read_setting", Context.MODE_PRIVATE);
		dp = context.getResources().getDisplayMetrics().density;
	}

	private void save(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	private void save(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public int getFontSize() {
		return sp.getInt("fontSize", Math.max(20, Math.min(70, (int) (18 * dp))));
	}

	public void setFontSize(int fontSize) {
		save("fontSize", fontSize);
	}

	public int getVerticalSpacing() {
		return sp.getInt("verticalSpacing", (int) (8 * dp));
	}

	public void setVerticalSpacing(int verticalSpacing) {
		save("verticalSpacing", verticalSpacing);
	}

	// The gap between paragraphs: half a line.
	public int getEmptyLineHeight() {
		return (getFontSize() + getVerticalSpacing()) / 2;
	}

	public int getMarginWidth() {
		return (int) (12 * dp);
	}

	public int getMarginTop() {
		return (int) (32 * dp);
	}

	public int getMarginBottom() {
		return (int) (28 * dp);
	}

	// Baseline of the book name and chapter title above the text.
	public int getTopInfoMarginTop() {
		return (int) (20 * dp);
	}

	public int getTextColor() {
		return sp.getInt("textColor", 0xFF3A3529);
	}

	public void setTextColor(int textColor) {
		save("textColor", textColor);
	}

	public int getInfoTextColor() {
		return sp.getInt("infoTextColor", 0xFF3A3529);
	}

	public void setInfoTextColor(int infoTextColor) {
		save("infoTextColor", infoTextColor);
	}

	// Index into ChangeBackImage.backImages.
	public int getBackgroudImage() {
		return sp.getInt("backImage", 0);
	}

	public void setBackgroudImage(int backImage) {
		save("backImage", backImage);
	}

	public String getFontType() {
		return sp.getString("fontType", "default");
	}

	// 1 slide, 2 cover, 3 fade.
	public int getChangePage() {
		return sp.getInt("changePage", 3);
	}

	public void setChangePage(int changePage) {
		save("changePage", changePage);
	}

	// 0 to 255.
	public int getBrightness() {
		return sp.getInt("brightness", 100);
	}

	public void setBrightness(int brightness) {
		save("brightness", brightness);
	}

	public boolean IsOnNightMode() {
		return sp.getBoolean("night", false);
	}

	public void setNightOn() {
		if (IsOnNightMode()) return;
		sp.edit().putBoolean("night", true).putInt("dayTextColor", getTextColor()).putInt("dayInfoTextColor", getInfoTextColor())
				.putInt("textColor", NIGHT_TEXT_COLOR).putInt("infoTextColor", NIGHT_TEXT_COLOR).apply();
	}

	public void setNightOff() {
		if (!IsOnNightMode()) return;
		sp.edit().putBoolean("night", false).putInt("textColor", sp.getInt("dayTextColor", 0xFF3A3529))
				.putInt("infoTextColor", sp.getInt("dayInfoTextColor", 0xFF3A3529)).apply();
	}

	public boolean getShowfullscreen() {
		return sp.getBoolean("fullscreen", true);
	}

	public void setShowfullscreen(boolean fullscreen) {
		save("fullscreen", fullscreen);
	}

	public boolean getVolumekey() {
		return sp.getBoolean("volumekey", true);
	}

	public void setVolumekey(boolean volumekey) {
		save("volumekey", volumekey);
	}

	// True turns the button light off while reading.
	public boolean getDisableLight() {
		return sp.getBoolean("disableLight", false);
	}

	public void setDisableLight(boolean disableLight) {
		save("disableLight", disableLight);
	}

	// Milliseconds; -1 keeps the screen on, 0 keeps the system's value.
	public int getScreenOffTime() {
		return sp.getInt("screenOffTime", 0);
	}

	public void setScreenOffTime(int screenOffTime) {
		save("screenOffTime", screenOffTime);
	}

	public int getAutoDownLoadCount() {
		return sp.getInt("autoDownLoadCount", 2);
	}

	public void setAutoDownLoadCount(int autoDownLoadCount) {
		save("autoDownLoadCount", autoDownLoadCount);
	}

	// Seconds to scroll one page.
	public int getAutoPlayTime() {
		return sp.getInt("autoPlayTime", 20);
	}

	public void setAutoPlayTime(int autoPlayTime) {
		save("autoPlayTime", autoPlayTime);
	}

	// Above 0 shows the battery as text, else as an icon.
	public int getBatteryDisplay() {
		return sp.getInt("batteryDisplay", 0);
	}

	public void setBatteryDisplay(int batteryDisplay) {
		save("batteryDisplay", batteryDisplay);
	}
}
