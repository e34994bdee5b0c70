/*
 * Four static flags for system font and emoji drawing, set through three setters; setOverrideEmoji
 * sets the emoji override and its alias flag together.
 */
package com.sylarix.lib;

/**
 * System font and emoji drawing switches.
 */
public class SystemDraw {

	private static boolean mOverrideThemeFont = false;
	private static boolean mOverrideEmoji = false;
	private static boolean mEmojiAliases = false;
	private static boolean mDebug = false;

	public static void setOverrideThemeFont(boolean override) {
		mOverrideThemeFont = override;
	}

	/**
	 * aliases is stored even when override is false.
	 */
	public static void setOverrideEmoji(boolean override, boolean aliases) {
		mOverrideEmoji = override;
		mEmojiAliases = aliases;
	}

	public static void setDebug(boolean debug) {
		mDebug = debug;
	}
}
