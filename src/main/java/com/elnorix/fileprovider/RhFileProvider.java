package com.elnorix.fileprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 分享图片和安装更新包用的文件提供者：根目录 getExternalFilesDir(Pictures)/shgame/（res/xml/elnorix_file_paths.xml 的 shgame），
 * 文件映射成 content://<authority>/shgame/<文件名>
 */
public class RhFileProvider extends ContentProvider {
    private static final String ROOT_NAME = "shgame";

    private static File getRoot(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ROOT_NAME);
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        // Only direct children of the root are accepted: root/a.png passes, while root/sub/a.png
        // or a file in another directory throws IllegalArgumentException.
        if (!getRoot(context).equals(file.getAbsoluteFile().getParentFile())) {
            throw new IllegalArgumentException("文件不在共享目录 shgame 下: " + file);
        }
        // Uri.encode escapes the name, so "my pic.png" appears as my%20pic.png in the URI.
        return Uri.parse("content://" + authority + "/" + ROOT_NAME + "/" + Uri.encode(file.getName()));
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        if (uri.getPathSegments().size() != 2 || !ROOT_NAME.equals(uri.getPathSegments().get(0))) {
            throw new FileNotFoundException("没有对应的文件: " + uri);
        }
        // getLastPathSegment is already decoded, and File.getName keeps only its final component
        // before it is joined to the root.
        return new File(getRoot(getContext()), new File(uri.getLastPathSegment()).getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode throws IllegalArgumentException for an unknown mode string, and open throws
        // FileNotFoundException when the file cannot be opened in that mode.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // The projection is ignored and the one row always has display name and size; File.length
        // returns 0 for a missing file, so such a row reports size 0.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The extension comes from the whole URI string, so .../update.apk gives "apk", which gets
        // the package archive type explicitly; an extension MimeTypeMap does not know falls back
        // to application/octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if ("apk".equals(extension)) {
            return "application/vnd.android.package-archive";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
