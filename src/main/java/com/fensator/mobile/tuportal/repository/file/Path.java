/*
 * Wraps a java.io.File and adds helpers to create, delete, copy, list, rename and open files, and
 * to check the external storage state. Instance methods act on the wrapped file, and the static
 * overloads build a Path from a string and delegate to them. Recursive delete and copy build child
 * paths by appending a name to getStringPath, which ends directories with '/', and getFilesInPath
 * likewise expects its path argument to end with '/'. setName is the only method that swaps the
 * wrapped file after construction. Most failures are logged and reported as false or null rather
 * than thrown.
 */
package com.fensator.mobile.tuportal.repository.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Date;

public class Path {
    private static final String TAG = Path.class.getSimpleName();
    private static final int BUFFER_SIZE = 1024;

    /**
     * Protected so subclasses can reach it directly; setName replaces it.
     */
    protected File file;

    public Path(File file) {
        this.file = file;
    }

    public Path(Path parentPath, String name) {
        file = new File(parentPath.file, name);
    }

    public Path(String path) {
        file = new File(path);
    }

    public Path(String parentPath, String child) {
        file = new File(parentPath, child);
    }

    public Path(URI uri) {
        file = new File(uri);
    }

    public static boolean isExists(@NonNull String path) {
        return new Path(path).isExists();
    }

    public static String getSdDir() {
        // The trailing '/' lets callers append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * Returns null when external storage is neither mounted nor read-only mounted; the null
     * argument asks for the app's top-level external files directory.
     */
    public static String getAppFilesPath(Context context) {
        String filesRoot = null;
        if (isExternalStorageReadable()) {
            filesRoot = context.getExternalFilesDir(null).getAbsolutePath();
        }
        return filesRoot;
    }

    public boolean isExists() {
        return file.exists();
    }

    public static boolean createDirectory(@NonNull String path) {
        return new Path(path).createDirectory();
    }

    /**
     * Returns false when the directory already exists, so false does not mean the directory is
     * missing.
     */
    public boolean createDirectory() {
        boolean created = false;
        if (!file.exists()) {
            created = file.mkdirs();
        }
        return created;
    }

    public static boolean createFile(@NonNull String path) {
        return new Path(path).createFile();
    }

    public boolean createFile() {
        boolean created = false;
        try {
            if (!file.exists()) {
                // Parent directories are made first so createNewFile does not fail on a missing
                // folder; the mkdirs result is ignored because they may already exist.
                file.getParentFile().mkdirs();
                created = file.createNewFile();
            }
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        return created;
    }

    public static boolean delete(String path) {
        return new Path(path).delete();
    }

    /**
     * Directories are emptied depth first through the static delete before the directory itself is
     * removed, and only that last delete decides the result, so a missing path gives false.
     */
    public boolean delete() {
        boolean deleted = false;
        if (file.exists()) {
            if (file.isDirectory()) {
                // Directories end in '/', so appending a child name gives a full path, for example
                // "/a/b/" + "c" becomes "/a/b/c".
                String path = getStringPath();
                String[] children = file.list();
                //noinspection ForLoopReplaceableByForEach
                for (int i = 0; i < children.length; i++) {
                    delete(path + children[i]);
                }
            }
            deleted = file.delete();
        }
        return deleted;
    }

    public static boolean copy(String pathSource, String pathDestination) {
        return new Path(pathSource).copy(pathDestination);
    }

    /**
     * For a directory source the destination should end with '/', since child names are appended
     * to it directly: copying "/a/" holding "x.txt" to "/b/" writes "/b/x.txt".
     */
    public boolean copy(String pathDestination) {
        if (file.isDirectory()) {
            String path = getStringPath();
            String[] children = file.list();
            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < children.length; i++) {
                // Stops at the first child that fails. A child directory's destination gets a
                // trailing '/' so that its own children append correctly.
                boolean ok = copy(path + children[i], pathDestination + children[i] + (new File(path + children[i]).isDirectory() ? "/" : ""));
                if (!ok) {
                    return false;
                }
            }
            return true;
        } else {
            Path fileDestination = new Path(pathDestination);
            if (!fileDestination.isExists()) {
                // A failure here is only logged and the copy goes on, so a truly missing folder
                // surfaces as a null output stream below.
                if (!fileDestination.getParent().createDirectory()) {
                    Log.w(TAG, "Cannot create dir " + fileDestination);
                }
            }
            InputStream in = getInputStream();
            OutputStream out = fileDestination.getOutputStream();
            if (in == null || out == null) {
                return false;
            }
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int length;
                // read returns -1 at end of stream, and data moves in 1024-byte chunks, for
                // example a 2,500-byte file is written as 1,024, 1,024 and 452 bytes.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                in.close();
                out.close();
                return true;
            } catch (IOException e) {
                Log.w(TAG, "Cannot copy: ", e);
                return false;
            }
        }
    }


    /**
     * Writing needs a full MEDIA_MOUNTED state, while the readable check below also accepts a
     * read-only mount.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    @NonNull
    public static String[] getFilesInPath(String path) {
        return getFilesInPath(path, null);
    }

    @NonNull
    public static String[] getFilesInPath(String path, FilenameFilter filenameFilter) {
        File pathFile = new File(path);
        String[] files = null;
        if (filenameFilter != null)
            files = pathFile.list(filenameFilter);
        else
            files = pathFile.list();

        // File.list returns null when the path is not a readable directory, and the empty array
        // keeps the @NonNull promise.
        if (files == null) {
            Log.w(TAG, "Not a directory");
            files = new String[0];
        }

        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < files.length; i++) {
            // Names are prefixed with path exactly as given, so "/a/" and "b.txt" give "/a/b.txt",
            // while "/a" would give "/ab.txt".
            files[i] = path + files[i];
        }
        return files;
    }

    public long getSize() {
        return file.length();
    }

    public Date getModificationDate() {
        return new Date(file.lastModified());
    }

    /**
     * The wrapped file switches to the new name whether or not renameTo succeeded, and only the
     * return value tells which happened.
     */
    public boolean setName(String name) {
        File newFile = new File(file.getParentFile().getAbsolutePath(), name);
        boolean renamed = file.renameTo(newFile);
        file = newFile;
        return renamed;
    }

    public Path getParent() {
        return new Path(file.getParentFile());
    }

    public FileOutputStream getOutputStream(boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
        } catch (FileNotFoundException e) {
            Log.w(TAG, e);
        }
        return out;
    }

    public FileOutputStream getOutputStream() {
        return getOutputStream(false);
    }

    public FileInputStream getInputStream() {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.w(TAG, e);
        }
        return in;
    }

    @Override
    public String toString() {
        return getStringPath();
    }

    /**
     * Two Paths are equal when their absolute path strings match exactly, so "/a/../b" and "/b"
     * differ.
     */
    @Override
    public boolean equals(@NonNull Object o) {
        if (o instanceof Path) {
            String other = ((Path) o).file.getAbsolutePath();
            return file.getAbsolutePath().equals(other);
        }
        return false;
    }

    public String getStringPath() {
        String result = file.getAbsolutePath();
        // The slash is added only if the directory exists on disk when this is called.
        if (file.isDirectory()) {
            result = result + '/';
        }
        return result;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Nullable
    public FileReader getFileReader() {
    	// Returns null, without logging, when the file cannot be opened.
    	FileReader fileReader = null;
    	try {
    		fileReader = new FileReader(file);
		} catch (FileNotFoundException e) {
			// ignore
		}
		return fileReader;
    }

    public String getUILPath() {
        String result = Uri.fromFile(file).toString();
        return Uri.decode(result);
    }
}
