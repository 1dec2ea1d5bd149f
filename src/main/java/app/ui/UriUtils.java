/*
 * getDisplayName turns a file path into a title from the content resolver, falling back to
 * PathResolver.getFallbackPath when no title is found. openUri opens a URI in an external viewer.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import paths.PathResolver;

public abstract class UriUtils {
    public static String getDisplayName(Context context, String path) {
        // An empty or null path gives an empty string; a null context returns the path unchanged,
        // with no lookup.
        if (TextUtils.isEmpty(path)) return "";
        if (context == null) return path;

        final String[] projection = new String[]{MediaStore.MediaColumns.TITLE};
        // Untyped paths count as type 0; types 1, 2 and 3 query the audio TITLE column, and any
        // other type queries MediaColumns.TITLE.
        int pathType = PathResolver.isTypedPath(path) ? PathResolver.getPathType(path) : 0;
        boolean isMediaType = pathType == 1 || pathType == 2 || pathType == 3;
        final String[] queryProjection = isMediaType ?
                new String[]{MediaStore.Audio.Media.TITLE} : projection;

        Uri mediaUri = PathResolver.resolveUri(context, path);
        if (mediaUri == null) return PathResolver.getFallbackPath(path);

        String displayName = null;
        Cursor cursor = null;
        try {
            // Matches rows whose DATA column equals the path, passed as a bound argument; only the
            // first column of the first row is read.
            cursor = context.getContentResolver().query(
                    mediaUri,
                    queryProjection,
                    MediaStore.Audio.AudioColumns.DATA + "=?",
                    new String[]{path}, // Привязка параметров через аргументы
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(0);
            }
        } catch (Exception e) {
            // Ошибка запроса: используется запасной вариант ниже
        } finally {
            if (cursor != null) cursor.close();
        }

        // A query error, no matching row or an empty title all end in the fallback.
        return TextUtils.isEmpty(displayName) ? PathResolver.getFallbackPath(path) : displayName;
    }

    public static void openUri(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_DOCUMENT is used from Lollipop on and NEW_TASK before; failures such as no
            // matching activity are only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
