/*
 * Re-exports the library's generated R resource ids as constants, grouped by kind in nested
 * classes, so callers can reach colors, strings, drawables, a layout and view ids through one
 * type. Each value is copied from R when its nested class is initialized.
 */
package com.jaldevex.cloud;

/**
 * Contains application's IDs
 */

public final class AppResources
{

	/**
	 * Color Resources
	 */
	public static final class ColorResources
	{
		public static final int colorAccent = R.color.colorAccent;
		public static final int colorPrimary = R.color.colorPrimary;
		public static final int colorPrimaryDark = R.color.colorPrimaryDark;
	}

	/**
	 * String Resources
	 */
	public static final class StringResources
	{
		public static final int app_name = R.string.app_name;
	}

	/**
	 * Drawable Resources
	 */
	public static final class DrawableResources
	{
		public static final int ic_cross = R.drawable.ic_cross;
		public static final int logcat = R.drawable.logcat;

	}

	/**
	 * Layout Resources
	 */
	public static final class LayoutResources
	{
		public static final int layout_logcat = R.layout.layout_logcat;

	}

	/**
	 * <b>id</b> Resources
	 */
	public static final class IdResources
	{
		public static final int iv_info = R.id.iv_info;
		public static final int tv_log = R.id.tv_log;
	}
}
