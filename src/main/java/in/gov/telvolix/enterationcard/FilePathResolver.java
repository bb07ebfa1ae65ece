package in.gov.telvolix.enterationcard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file path of a picked document, which the upload screens read with a FileInputStream. A
 * file URI gives its path and a content URI the MediaStore data column; where the provider gives
 * no readable path, the content is copied into the cache directory and that copy's path is given.
 * Null if the content can't be read.
 */
public class FilePathResolver {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataColumn != -1) {
                    String path = cursor.getString(dataColumn);
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn != -1 && cursor.getString(nameColumn) != null) {
                    name = cursor.getString(nameColumn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out;
            try {
                out = new FileOutputStream(copy);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return copy.getPath();
    }
}
