/*
 * Creates, cleans, deletes, writes, reads and locates files in one named app directory, either on
 * external storage or in the app's private internal storage. Each public file operation checks
 * usingExternalStorage and forwards to a private external or internal variant. External paths come
 * from getExternalDirectory, internal ones from Context.getDir with MODE_PRIVATE, which creates
 * that directory when it is missing. Errors while cleaning or deleting directories are swallowed
 * by empty catches, while reads and writes pass IOException to the caller.
 */
package com.lanleria.common.common;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class StorageEngine {

    /**
     * Read by each public file operation to choose the branch; switching it does not move files
     * already stored.
     */
    private boolean usingExternalStorage = false;

    public boolean isUsingExternalStorage() {
        return usingExternalStorage;
    }

    public void setUsingExternalStorage(final boolean value) {
        this.usingExternalStorage = value;
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; read-only and every other state return false.
     */
    private boolean isExternalStorageWriteable() {

        // check storage availability
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            return false;

        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            return false;
        }
    }

    /**
     * Empties the named directory of its files, then makes sure the directory exists.
     */
    public void createAndCleanDirectory(final Context context, final String packageName, final String dirName) {

        if (usingExternalStorage) {
            createAndCleanExternalDirectory(packageName, dirName);
        } else {
            createAndCleanInternalDirectory(context, packageName, dirName);
        }
    }

    private void createAndCleanExternalDirectory(final String packageName, final String dirName) {

        // clean the directory
        final File dir = getExternalDirectory(packageName, dirName);

        // Only direct children are deleted, so a subdirectory with contents survives, dir.delete
        // then fails quietly and mkdirs finds the directory still there.
        try {
            if (dir.exists()) {
                deleteFiles(dir);
                dir.delete();
            }
        } catch (final Exception e) {}

        // recreate directory
        dir.mkdirs();
    }

    private File getExternalDirectory(final String packageName, final String dirName) {

        final File root = Environment.getExternalStorageDirectory();
        // Example: packageName "pkg" and dirName "d" give <external
        // root>/Android/data/pkg/files/d. The leading slash in the child name is harmless, since
        // File joins it under root.
        final File dir = new File(root, "/Android/data/" + packageName + "/files/");

        return new File(dir, dirName);
    }

    private void createAndCleanInternalDirectory(final Context context, final String packageName, final String dirName) {

        // getDir creates the directory if needed, so only its files have to be cleared; the
        // directory itself is kept.
        final File dir = context.getDir(dirName, Context.MODE_PRIVATE);

        try {
            deleteFiles(dir);
        } catch (final Exception e) {}
    }

    /**
     * Only direct children are removed; a directory must be emptied so before it can be deleted.
     * If listFiles returns null this throws, and the callers' empty catch swallows the failure.
     */
    private void deleteFiles(final File dir) {
        for (final File currentFile : dir.listFiles()) {
            currentFile.delete();
        }
    }

    public File createDirectoryIfNotExist(final Context context, final String packageName, final String dirName) {

        if (usingExternalStorage) {
            return createExternalDirectoryIfNotExist(packageName, dirName);
        } else {
            return createInternalDirectoryIfNotExist(context, packageName, dirName);
        }
    }

    private File createExternalDirectoryIfNotExist(final String packageName, final String dirName) {

        final File dir = getExternalDirectory(packageName, dirName);

        try {
            // mkdirs also creates the missing parent folders. Its false result on failure is
            // ignored, so the returned File may not exist.
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (final Exception e) {}

        return dir;
    }

    private File createInternalDirectoryIfNotExist(final Context context, final String packageName, final String dirName) {

        return context.getDir(dirName, Context.MODE_PRIVATE);
    }

    public void deleteDirectory(final Context context, final String packageName, final String dirName) {

        if (usingExternalStorage) {
            deleteExternalDirectory(packageName, dirName);
        } else {
            deleteInternalDirectory(context, packageName, dirName);
        }
    }

    private void deleteExternalDirectory(final String packageName, final String dirName) {

        final File dir = getExternalDirectory(packageName, dirName);

        try {
            if (dir.exists()) {
                deleteFiles(dir);
                dir.delete();
            }
        } catch (final Exception e) {}

    }

    private void deleteInternalDirectory(final Context context, final String packageName, final String dirName) {

        // getDir creates the directory if absent, so once it succeeds exists() is true and the
        // directory is then emptied and removed.
        final File dir = context.getDir(dirName, Context.MODE_PRIVATE);

        try {
            if (dir.exists()) {
                deleteFiles(dir);
                dir.delete();
            }
        } catch (final Exception e) {}
    }

    public void deleteFile(final Context context, final String packageName, final String dirName, final String fileName) throws IOException {

        if (usingExternalStorage) {
            deleteExternalFile(packageName, dirName, fileName);
        } else {
            deleteInternalFile(context, packageName, dirName, fileName);
        }
    }

    private void deleteExternalFile(final String packageName, final String dirName, final String fileName) throws IOException {

        // get directory
        final File dir = getExternalDirectory(packageName, dirName);

        // get file
        final File file = new File(dir, fileName);

        // delete file
        if (file.exists()) {
            // A missing file is not an error, and the boolean from delete is ignored, so a failed
            // delete also returns quietly.
            file.delete();
        }
    }

    private void deleteInternalFile(final Context context, final String packageName, final String dirName, final String fileName) throws IOException {

        // get directory
        final File dir = context.getDir(dirName, Context.MODE_PRIVATE);

        // get file
        final File file = new File(dir, fileName);

        // delete file
        if (file.exists()) {
            file.delete();
        }
    }

    public void writeFile(final Context context, final String packageName, final String dirName, final String fileName, final byte[] bytes)
            throws IOException {

        if (usingExternalStorage) {
            writeExternalFile(packageName, dirName, fileName, bytes);
        } else {
            writeInternalFile(context, packageName, dirName, fileName, bytes);
        }
    }

    /**
     * FileOutputStream creates or truncates the file but not its directory, so the external
     * directory must already exist, for example via createDirectoryIfNotExist; otherwise the
     * constructor throws FileNotFoundException.
     */
    private void writeExternalFile(final String packageName, final String dirName, final String fileName, final byte[] bytes) throws IOException {

        // get directory
        final File dir = getExternalDirectory(packageName, dirName);

        // get file
        final File file = new File(dir, fileName);

        // write file
        final FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(bytes);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Same as the external write, but getDir guarantees the directory, so only the file itself is
     * created or truncated.
     */
    private void writeInternalFile(final Context context, final String packageName, final String dirName, final String fileName, final byte[] bytes)
            throws IOException {

        // get directory
        final File dir = context.getDir(dirName, Context.MODE_PRIVATE);

        // get file
        final File file = new File(dir, fileName);

        // write file
        final FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(bytes);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Returns the first matching File without reading its contents, or null if the directory is
     * missing or nothing matches.
     */
    public File findAndReadFile(final Context context, final String packageName, final String dirName, final String searchSuffix)
            throws IOException {

        if (usingExternalStorage) {
            return findAndReadExternalFile(packageName, dirName, searchSuffix);
        } else {
            return findAndReadInternalFile(context, packageName, dirName, searchSuffix);
        }
    }

    private File findAndReadExternalFile(final String packageName, final String dirName, final String searchSuffix) throws IOException {

        // get directory
        final File dir = getExternalDirectory(packageName, dirName);

        // get file
        if (dir.exists()) {

            // return the first file with the given suffix
            final File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    // Matching ignores case: suffix ".XML" accepts "a.xml". Which match comes
                    // first follows listFiles order, which File does not specify.
                    return name.toLowerCase().endsWith(searchSuffix.toLowerCase());
                }
            });

            // listFiles gives null on an I/O error, so that case also falls through to null.
            if (files != null && files.length > 0) {

                return files[0];
            }
        }

        return null;
    }

    private File findAndReadInternalFile(final Context context, final String packageName, final String dirName, final String searchSuffix)
            throws IOException {

        // get directory
        final File dir = context.getDir(dirName, Context.MODE_PRIVATE);

        // get file
        if (dir.exists()) {

            // return the first file with the given suffix
            final File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    return name.toLowerCase().endsWith(searchSuffix.toLowerCase());
                }
            });

            if (files != null && files.length > 0) {

                return files[0];
            }
        }

        return null;
    }

    /**
     * Returns null, not an exception, when the file does not exist; an existing file that cannot
     * be read throws IOException.
     */
    public byte[] readFile(final Context context, final String packageName, final String dirName, final String fileName) throws IOException {

        if (usingExternalStorage) {
            return readExternalFile(packageName, dirName, fileName);
        } else {
            return readInternalFile(context, packageName, dirName, fileName);
        }
    }

    private byte[] readExternalFile(final String packageName, final String dirName, final String fileName) throws IOException {

        // get directory
        final File dir = getExternalDirectory(packageName, dirName);

        // get file
        final File file = new File(dir, fileName);

        // read file
        if (file.exists()) {

            return fileToBytes(file);
        }

        return null;
    }

    private byte[] readInternalFile(final Context context, final String packageName, final String dirName, final String fileName) throws IOException {

        // get directory
        final File dir = context.getDir(dirName, Context.MODE_PRIVATE);

        // get file
        final File file = new File(dir, fileName);

        // read file
        if (file.exists()) {

            return fileToBytes(file);
        }

        return null;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks, closing the input even when a read
     * throws.
     */
    private byte[] fileToBytes(final File file) throws IOException {

        // Read file into stream and put into a stream
        final FileInputStream fileInputStream = new FileInputStream(file);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        final byte[] buffer = new byte[1024];
        int len;

        try {
            while ((len = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
        } finally {
            fileInputStream.close();
        }
        byteArrayOutputStream.flush();

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Only checks for the file; on internal storage the getDir call still creates the directory as
     * a side effect even when the file is absent.
     */
    public boolean fileExists(final Context context, final String packageName, final String dirName, final String fileName) throws IOException {

        if (usingExternalStorage) {
            return fileExistsExternalFile(packageName, dirName, fileName);
        } else {
            return fileExistsInternalFile(context, packageName, dirName, fileName);
        }
    }

    private boolean fileExistsExternalFile(final String packageName, final String dirName, final String fileName) throws IOException {

        // get directory
        final File dir = getExternalDirectory(packageName, dirName);

        // get file
        final File file = new File(dir, fileName);

        // return
        return file.exists();
    }

    private boolean fileExistsInternalFile(final Context context, final String packageName, final String dirName, final String fileName)
            throws IOException {

        // get directory
        final File dir = context.getDir(dirName, Context.MODE_PRIVATE);

        // get file
        final File file = new File(dir, fileName);

        // return
        return file.exists();
    }

}
