/*
 * Describes the extension to a host that registers it through RegistrationInfo. It reports API
 * version 2, is always available, and matches only when the given width and height both equal
 * SmartWatchService's control size for this context. toContentValues packs resource URIs for four
 * icons, the configuration activity and text, the app name, the extension key and the package name
 * into one ContentValues record.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.SampleExtensionService;

public final class ExtensionInfoProvider extends RegistrationInfo {

    private Context context;

    public ExtensionInfoProvider(Context context)
    {
        // The context is kept and used by every later call, so a null one is rejected up front.
        if (context == null) throw new IllegalArgumentException("context == null");
        this.context = context;
    }

    @Override
    public int getApiVersion()
    {
        return 2;
    }

    @Override
    public boolean matchesAppVersion(int width, int height)
    {
        // Despite the method's name, only display size is checked; for example, 220 by 176 matches
        // only if SmartWatchService returns exactly those control dimensions.
        return width == SmartWatchService.getControlWidth(context)
                && height == SmartWatchService.getControlHeight(context);
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public ContentValues toContentValues()
    {
        String iconLargeUri = ExtensionUtils.getResourceUri(context, R.drawable.icon);
        String extensionIconUri = ExtensionUtils.getResourceUri(context, R.drawable.icon_extension);
        String extension48PxIconUri = ExtensionUtils.getResourceUri(context, R.drawable.icon_extension48);
        String extensionIconUriBlackWhite = ExtensionUtils.getResourceUri(context, R.drawable.icn_18x18_black_white_sample_control);

        ContentValues values = new ContentValues();
        // Keys are plain string literals, so each must match the spelling the receiving side
        // expects.
        values.put("configurationActivity", "com.lanrino.ioioscript.SwActivity");
        values.put("configurationText", context.getString(R.string.configuration_text));
        values.put("name", FileUtils.getAppName(context));
        values.put("extension_key", SampleExtensionService.extensionKey);
        values.put("iconLargeUri", iconLargeUri);
        values.put("extensionIconUri", extensionIconUri);
        values.put("extension48PxIconUri", extension48PxIconUri);
        values.put("extensionIconUriBlackWhite", extensionIconUriBlackWhite);
        values.put("notificationApiVersion", Integer.valueOf(0));
        values.put("packageName", context.getPackageName());
        return values;
    }
}
