/*
 * Maps paths by their extension. getExtension feeds getPathType, isTypedPath and resolveUri, and
 * getFallbackPath follows the same last-dot rule. getPath works the other way, from a Uri to a
 * path.
 */
package paths;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Turns Uris into file paths and file paths into the MediaStore collection that holds them. Path
 * types: 1 audio, 2 video, 3 image, 0 none of these.
 */
public abstract class PathResolver {
    /**
     * A list's position gives its type: index 0 is type 1, so the order of these lists must match
     * the type numbers.
     */
    private static final List<List<String>> TYPE_EXTENSIONS = Arrays.asList(
            Arrays.asList("mp3", "aac", "m4a", "ogg", "wav", "amr", "flac", "opus", "wma"),
            Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov"),
            Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp"));

    /**
     * A file Uri gives its path; a content Uri gives the data column of its row. Null when the Uri
     * can't be resolved to a path.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Any scheme other than file or content gives null.
        if (!"content".equals(uri.getScheme())) return null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Only the first row is read, and a null cursor falls through to null.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            // No provider or no data column: the Uri has no path
        }
        return null;
    }

    /**
     * True when the file name has an extension.
     */
    public static boolean isTypedPath(String path) {
        return !getExtension(path).isEmpty();
    }

    public static int getPathType(String path) {
        // Lower-cased first, so "Song.MP3" is audio (1), "clip.mkv" gives 2 and "notes.txt" gives
        // 0.
        String extension = getExtension(path).toLowerCase(Locale.ROOT);
        for (int i = 0; i < TYPE_EXTENSIONS.size(); i++) {
            if (TYPE_EXTENSIONS.get(i).contains(extension)) return i + 1;
        }
        return 0;
    }

    /**
     * The MediaStore collection for the path's type, the files collection for other paths.
     */
    public static Uri resolveUri(Context context, String path) {
        switch (getPathType(path)) {
            case 1: return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            case 2: return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case 3: return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            default: return MediaStore.Files.getContentUri("external");
        }
    }

    /**
     * The file name without its extension, e.g. "/Music/song.wav" gives "song".
     */
    public static String getFallbackPath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps whole a name whose only dot comes first, such as ".nomedia".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file name's extension as written, "" for none.
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // lastIndexOf takes only the final suffix, so "a.tar.gz" gives "gz", while ".nomedia"
        // gives "".
        return dot > 0 ? name.substring(dot + 1) : "";
    }
}
