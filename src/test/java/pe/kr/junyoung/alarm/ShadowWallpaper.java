/*
 * Replaces WallpaperManager.getDrawable so every caller gets a dark grey ColorDrawable, giving
 * screens that draw the wallpaper something to show without a real one.
 */
package pe.kr.junyoung.alarm;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's own WallpaperManager shadow does not load on SDK 35, so this one
 * (registered in robolectric.properties) takes its place and gives a plain wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {

	@Implementation
	protected Drawable getDrawable() {
		return new ColorDrawable(Color.DKGRAY);
	}
}
