// Test-side stand-in for a platform class of Android 16. Robolectric 4.18.1's ShadowWallpaperManager
// names it in its method signatures, and the SDK 35 runtime the tests run on has no such class, so
// without this one no WallpaperManager can be loaded under Robolectric. Nothing uses its contents.
package android.app.wallpaper;

/**
 * Empty: only its fully qualified name matters, so signatures naming it resolve when tests load
 * WallpaperManager.
 */
public final class WallpaperDescription
{
}
