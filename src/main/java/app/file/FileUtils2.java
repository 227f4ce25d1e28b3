/*
 * Resolves paths under a shared storage root and reads and writes raw bytes in files.
 * initStorageRoot fills the static storageRoot. Until it succeeds, getStorageRoot and resolvePath
 * use a fixed fallback path, so calling it first is what makes them point at the app's storage.
 * writeBytes calls createParentDirs before it creates and writes the target file. readFileRange
 * and appendBytes work only on files that already exist: the first returns null and the second
 * does nothing when the file is absent.
 */
package app.file;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import util.IndentUtils;

import app.util.NetworkUtils;

public class FileUtils2 {
    /**
     * Null or empty until initStorageRoot succeeds, and getStorageRoot treats both as unset.
     */
    public static String storageRoot;

    /**
     * Creates the given path itself as a directory tree, not only its parents; writeBytes
     * therefore passes the target's parent. It first picks a base that is known to exist, then
     * runs mkdirs on each missing cumulative segment below that base.
     */
    public static void createParentDirs(File file) {
        if (file == null)
            return;
        if (!file.exists() || !file.isDirectory()) {
            String path = file.getPath();
            int offset = path.indexOf(getStorageRoot());
            String s1;
            // The path starts with the root, so the root becomes the base; for example, for root
            // "/storage/emulated/0" and path "/storage/emulated/0/a/b", s1 is the root and the
            // remainder is "/a/b".
            if (offset == 0) {
                s1 = getStorageRoot();
            } else {
                File parent = file.getParentFile();
                // Walks upward to the nearest ancestor that exists as a directory and uses it as
                // the base.
                while (parent != null && (!parent.exists() || !parent.isDirectory()))
                    parent = parent.getParentFile();
                if (parent != null) {
                    s1 = parent.getPath();
                } else {
                    // With no existing ancestor, the first non-empty segment becomes the base; for
                    // example, "/x/y" splits to "", "x", "y", so s2 is "x", offset is 1 and s1 is
                    // "/x".
                    String[] pathElem = path.split("/");
                    String s2 = pathElem[0];
                    int elemNum = 1;
                    while (TextUtils.isEmpty(s2)) {
                        if (pathElem.length > elemNum) {
                            s2 = pathElem[elemNum];
                        }
                        elemNum++;
                    }
                    offset = path.indexOf(s2);
                    s1 = NetworkUtils.substring(path, 0, offset + s2.length());
                }
            }

            // The remainder of the path is taken from position s1.length() onward, and nothing is
            // created if that full path already exists.
            String s3 = NetworkUtils.substringFrom(path, s1.length());
            if (s3 != null && !new File(s1, s3).exists()) {
                String[] pathElem2 = s3.split("/");
                if (pathElem2.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    // Builds cumulative prefixes: "/a/b" splits to "", "a", "b", giving "", "/a"
                    // and "/a/b", and each is resolved against s1 and created if missing.
                    for (String part : pathElem2) {
                        sb.append(part);

                        File tmp = new File(s1, sb.toString());
                        if (!tmp.exists())
                            tmp.mkdirs();
                        sb.append("/");
                    }

                }
            }
        }
    }

    /**
     * Runs only while the root is unset. On API 30 and above it uses the app-specific external
     * files directory whatever the media state, and it leaves the root unset if that directory is
     * null. Below API 30 it uses shared external storage when that storage is mounted and the
     * internal files directory otherwise.
     */
    public static void initStorageRoot(Context context) {
        if (storageRoot == null || storageRoot.length() < 1) {
            File fileRoot;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    fileRoot = context.getExternalFilesDir(null);
                    if (fileRoot == null)
                        return;
                } else {
                    fileRoot = Environment.getExternalStorageDirectory();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    fileRoot = context.getExternalFilesDir(null);
                    if (fileRoot == null)
                        return;
                } else {
                    fileRoot = context.getFilesDir();
                }
            }
            storageRoot = fileRoot.getPath();
        }
    }

    /**
     * Reads 1 KB chunks until EOF, closes the caller's stream, and decodes the bytes with the
     * platform default charset.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((bytesRead = is.read(buffer)) != -1)
            baos.write(buffer, 0, bytesRead);
        byte[] data = baos.toByteArray();
        baos.close();
        is.close();
        return new String(data);
    }


    /**
     * Built on getStorageRoot, so the result uses the fixed fallback root until initStorageRoot
     * succeeds.
     */
    public static String resolvePath(String path) {
        return IndentUtils.appendAndBuild(new StringBuilder().append(getStorageRoot()), File.separator, path);
    }

    public static String getStorageRoot() {
        if (storageRoot == null || storageRoot.length() <= 0) {
            return "/storage/emulated/0";
        }
        return storageRoot;
    }

    /**
     * Reads from start in 1024-byte chunks and stops once the running total reaches size. The
     * total is checked only after a whole chunk, so size 100 on a long file returns 1024 bytes. At
     * EOF it returns fewer bytes, and an empty array when start is at or past the end.
     */
    public static byte[] readFileRange(File file, long start, long size) throws IOException {
        byte[] buffer = new byte[1024];
        if (!file.exists())
            return null;
        RandomAccessFile rf = new RandomAccessFile(file, "r");
        rf.seek(start);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bytesRead, readTotal = 0;
        while ((bytesRead = rf.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
            readTotal += bytesRead;
            if (readTotal >= size)
                break;
        }
        rf.close();
        byte[] data = baos.toByteArray();
        baos.close();
        return data;
    }

    /**
     * A missing file is skipped silently rather than created; seeking to the current length makes
     * the write an append.
     */
    public static void appendBytes(File file, byte[] arr) throws IOException {
        if (!file.exists())
            return;
        RandomAccessFile rf = new RandomAccessFile(file, "rw");
        long offset = rf.length();
        rf.seek(offset);
        rf.write(arr, 0, arr.length);
        rf.close();
    }

    /**
     * 파일을 실제로 만들고, fos로 씀.
     */
    public static void writeBytes(String s, byte[] data, boolean overwrite) {
        // Null data returns before any file or directory is created.
        if (data == null)
            return;


        File _file = new File(s);
        // Parent directories must exist before createNewFile can succeed.
        createParentDirs(_file.getParentFile());
        FileOutputStream fos = null;
        if (!_file.exists()) {
            try {
                _file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The append flag is the inverse of overwrite: true truncates the file, while false
            // adds the data to the end.
            fos = new FileOutputStream(_file, !overwrite);
            fos.write(data, 0, data.length);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
