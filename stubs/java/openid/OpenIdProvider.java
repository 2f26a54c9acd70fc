// Stand-in for the device vendor's open-id SDK the app reaches as openid.OpenIdProvider. The ids come
// from this machine's secure settings "open_id_duid" and "open_id_guid"; with neither set, the
// provider reports itself unsupported and gives no ids.
package openid;

import android.content.Context;
import android.provider.Settings;

public class OpenIdProvider {

    public static final String SETTING_DUID = "open_id_duid";
    public static final String SETTING_GUID = "open_id_guid";

    private static volatile Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isSupported() {
        Context context = appContext;
        return context != null && (!read(context, SETTING_DUID).isEmpty() || !read(context, SETTING_GUID).isEmpty());
    }

    public static String getDuid(Context context) {
        return read(context, SETTING_DUID);
    }

    public static String getGuid(Context context) {
        return read(context, SETTING_GUID);
    }

    private static String read(Context context, String name) {
        String value = Settings.Secure.getString(context.getContentResolver(), name);
        return value != null ? value : "";
    }
}
