/*
 * Stand-in for Share2's FileUtil (gdut.bsx.share2, library not served): turns a file into a Uri that
 * another app may read: from Android 7 on a content Uri of the androidx FileProvider that the app declares
 * in its manifest, before that a file Uri.
 */
package gdut.bsx.share2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {
    /** The content type does not matter here: the provider serves files of any type. */
    public static Uri getFileUri(Context context, String shareContentType, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (FileProvider.class.getName().equals(provider.name)) {
                        return FileProvider.getUriForFile(context, provider.authority, file);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // cannot happen for the app's own package
        }
        throw new IllegalStateException("the app declares no " + FileProvider.class.getName());
    }
}
