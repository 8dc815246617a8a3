/*
 * Claims a shared hidden folder for this app. It first clears out leftovers and checks whether a
 * subdirectory belongs to another installed package, then makes one named after its own package.
 * ensureCleanFolder chains cleanStaleFolders and createPackageFolder, and both resolve the base
 * path through resolveFolderPath. The cached path and the last outcome live on the single
 * instance.
 */
package com.velmetro.battery.util.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CleanFolderManager {
    /**
     * Static and protected, so one name is shared across instances and the package can read it. It
     * is appended only when external storage is mounted.
     */
    protected static String folderName = ".acme_clean";
    private String folderPath = null;
    private boolean created = false;

    /**
     * Built on the first getInstance call and returned from then on, so the cached folderPath is
     * shared by every caller.
     */
    private static CleanFolderManager instance = null;

    public static CleanFolderManager getInstance() {
        if (instance == null) {
            instance = new CleanFolderManager();

        }
        return instance;
    }
    /**
     * Returns true when this app claimed the folder and false when another installed package's
     * directory decided otherwise, or when this app's directory could not be made. If only plain
     * files were present it also returns false. On an exception the previous value of created is
     * returned.
     */
    public boolean ensureCleanFolder(Context context) {
        try {
            boolean otherAppHoldsFolder = cleanStaleFolders(context);
            if (!otherAppHoldsFolder) {
                created = createPackageFolder(context);
            } else {
                created = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("yyy", "e.getMessage()7=" + e.getMessage());
        }
        return created;

    }

    /**
     * The first call chooses a location. If external storage is mounted, it is a hidden folder
     * under public DCIM, with a trailing slash. If not, it is getDir("Download") in app-private
     * storage. The path is cached, so later calls only recreate a missing directory and never
     * switch storage. A thrown exception gives null.
     */
    private String resolveFolderPath(Context context){
        try {
            if (null == folderPath || (null != folderPath && 0 == folderPath.length())) {

                boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (sdcardExist) {
                    File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    folderPath = sdDir.toString() + "/" + folderName + "/";
                    File pathfile = new File(folderPath);
                    if (!pathfile.exists())
                        pathfile.mkdirs();
                }
                else {

                    folderPath = context.getDir("Download", Context.MODE_PRIVATE).getAbsolutePath(); //使用内部存储
                    File pathfile = new File(folderPath);
                    if (!pathfile.exists()) {
                        pathfile.mkdirs();
                    }
                }
                Log.i("yyy","KFileFolderPath="+folderPath);
            } else {
                File pathfile = new File(folderPath);
                if (!pathfile.exists()) {
                    pathfile.mkdirs();
                }
            }
            return folderPath;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("yyy", "e.getMessage()23=" + e.getMessage());
        }
        return null;
    }
    private boolean cleanStaleFolders(Context context) {
        boolean otherAppHoldsFolder = true;
        try {
            String folderPath = resolveFolderPath(context);
            File folder = new File(folderPath);
            // A null result, when the path is not a readable directory, is handled the same as an
            // empty listing: the folder counts as unclaimed.
            String[] arr = folder.list();
            Log.i("yyy","arr="+arr);
            if (null == arr || (null != arr && 0 == arr.length)) {
                otherAppHoldsFolder = false;
            }
            else {
                Log.i("yyy","arr.length="+arr.length);

                // Each plain file is deleted and passed over. The first directory met settles the
                // answer and breaks out, so later entries are never looked at. When every entry is
                // a plain file, all of them are removed and the result stays true.
                for (int i=0;i<arr.length;i++) {
                    String apkName = arr[i];
                    File f = new File(resolveFolderPath(context),apkName);
                    if (f.exists()&f.isFile()) {
                        f.delete();;
                    }
                    else {
                        Log.i("yyy","arr.length2="+arr.length);
                        if (f.isDirectory()) {

                            Log.i("yyy","apkName="+apkName);
                            Log.i("yyy","context.getPackageName()="+context.getPackageName());

                            // A directory named after this app, ignoring case, means it already
                            // owns the folder, and the result is false.
                            if (!(apkName.equalsIgnoreCase(context.getPackageName()))) {
                                Log.i("yyy", "checkApkExist(context, apkName)=" + isAppInstalled(context, apkName));
                                // Example: a directory for a package that is still installed
                                // yields true. A directory whose package is gone is deleted and
                                // yields false. File.delete succeeds on a directory only if it is
                                // empty.
                                if (isAppInstalled(context, apkName) == true) {
                                    otherAppHoldsFolder = true;
                                    break;
                                } else {
                                    Log.i("yyy","else=");
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                    Log.i("yyy","f.delete()");
                                    otherAppHoldsFolder = false;
                                    break;
                                }
                            } else {
                                otherAppHoldsFolder = false;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A caught exception, such as a null path from resolveFolderPath, returns the flag as
            // it stood, which is true unless a branch above had cleared it.
            e.printStackTrace();
            Log.i("yyy", "getMessage=" + e.getMessage());
        }
        return otherAppHoldsFolder;

    }

    private boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also reports packages uninstalled with their data retained.
            // Only NameNotFoundException maps to false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean createPackageFolder(Context context) {
        try {

            Log.i("yyy","context.getPackageName()="+context.getPackageName());
            File packageFolder = new File(resolveFolderPath(context),context.getPackageName());
            Log.i("yyy","file.exists()="+packageFolder.exists());
            if (!packageFolder.exists()) {
                packageFolder.mkdirs();
            }
            // isDirectory is checked instead of the mkdirs result, so a folder that already
            // existed also counts as success.
            return packageFolder.isDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("yyy", "e.getMessage()45=" + e.getMessage());
        }
        return false;
    }
}
