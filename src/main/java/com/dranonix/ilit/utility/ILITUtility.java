/*
 * Static helpers used across the instructor app: time and color conversions, device and screen
 * checks, file and folder handling, preference access, network checks and environment detection.
 * Many helpers read shared state from ILITInstructorApplication.appConstants (grade info, selected
 * class, storage location, base URL), so that state must be set before they are called. The
 * environment checks compare the base URL with URLType values, and the version-label methods are
 * built on those checks. Folder removal and moves run the shell commands rm and mv through
 * Runtime.exec, while the other deletions walk the tree with java.io.File.
 */
package com.dranonix.ilit.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.dranonix.ilit.core.ILITColorObject;
import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.sqllite.ThumbnailItem;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Purpose : ILIT Utility class.
 */
public class ILITUtility {
    private static final String TAG = "LMGCUtility";
    /**
     * Opaque ARGB ints built by Color.rgb and held in public non-final statics, so a reassignment
     * anywhere is seen by every reader.
     */
    public static int IMAGE_COLOR = Color.rgb(0, 153, 204);
    public static int VIDEO_COLOR = Color.rgb(255, 0, 0);
    public static int WEB_COLOR = Color.rgb(255, 108, 0);
    public static int DOC_COLOR = Color.rgb(102, 153, 0);

    /**
     * Parses "HH:MM:SS" into total seconds, so "01:02:03" gives 3723. Three colon-separated
     * numeric fields are expected. Input with fewer fields returns 0. The argument must not be
     * null.
     */
    public static int convertTimeDurationStringToInt(final String timeduration) {
        int tempTime = 0;
        String[] arr = timeduration.split(":");
        // Fields past the third are ignored, so "01:02:03:04" still gives 3723, and a non-numeric
        // field throws NumberFormatException. An empty string splits into a single field and so
        // returns 0.
        if (arr != null && arr.length > 2) {
            int hours = Integer.parseInt(arr[0]);
            int minutes = Integer.parseInt(arr[1]);
            int seconds = Integer.parseInt(arr[2]);

            tempTime = hours * 60 * 60 + minutes * 60 + seconds;
        }
        return tempTime;
    }

    /**
     * Inverse of convertTimeDurationStringToInt, so 3723 gives "01:02:03". Each field is
     * zero-padded to two digits, but hours are not capped, so 360000 gives "100:00:00".
     */
    public static String convertIntTimeToString(final int _time) {
        String stringTime = "";
        int _hours = _time / 3600;
        int _minutes = (_time % 3600) / 60;
        // Equal to _time % 60, because 3600 is a multiple of 60.
        int _seconde = (_time % 3600) % 60;

        String hoursStr = (_hours < 10) ? "0" + _hours : "" + _hours;
        String minStr = (_minutes < 10) ? "0" + _minutes : "" + _minutes;
        String secStr = (_seconde < 10) ? "0" + _seconde : "" + _seconde;
        stringTime = hoursStr + ":" + minStr + ":" + secStr;
        return stringTime;
    }

    public static void log(final String TAG,
                           final String msg) {
        final boolean isDebuggable = false;
        if (isDebuggable) {
            if (msg.length() > 4000) {
                Log.i(TAG, msg.substring(0, 4000));
                log(TAG, msg.substring(4000));
            } else {
                Log.i(TAG, msg);
            }
        }
    }

    /**
     * Returns whether the API level supports an action bar. This is <code>true</code> for API level 11 (Honeycomb) and
     * higher.
     *
     * @return True for Android Honeycomb and higher, otherwise false.
     */
    public static boolean hasActionBar() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * Returns whether the API level is above 18, i.e. API level 19 (KitKat) and higher.
     *
     * @return True for Android KitKat and higher, otherwise false.
     */
    public static boolean isKitkat() {
        return (Build.VERSION.SDK_INT > 18);
    }

    /**
     * Hides the soft keyboard for the given view.
     */
    public static void closeKeyboard(Context context,
                                     View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns 0 when hasNavigationBar reports a permanent menu key or when the framework has no
     * "navigation_bar_height" dimen. getIdentifier returns 0 for a name it cannot find, hence the
     * > 0 check. The result is in pixels.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();
        if (hasNavigationBar(context)) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        return navigationBarHeight;
    }

    /**
     * Uses the framework's config_showNavigationBar flag when that resource exists. Only when it
     * is absent does it fall back to the hardware keys, and then it reports a bar only if the
     * device has neither a permanent menu key nor a back key.
     */
    public static boolean hasNavBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {  // Check for keys
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }

    /**
     * A looser test than hasNavBar: any device without a permanent menu key counts as having a
     * bar. getNavigationBarHeight relies on this one.
     */
    public static boolean hasNavigationBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * the method is a common method to convert from string to color
     *
     * @return int,the integer color code
     */

    public static int getColor(String color) {
        // Input that matches no branch keeps this default, so unknown names come back as white.
        // The argument must not be null, unlike in getColorObject.
        int c = 0xFFFFFF;
        // Each branch accepts either a name or a comma-separated "r,g,b,a" string of fractions,
        // and the comparison ignores case.
        if (color.equalsIgnoreCase("White") || color.equalsIgnoreCase("1.00,1.00,1.00,1.00")) {
            c = 0xffffff;

        } else if (color.equalsIgnoreCase("Yellow") || color.equalsIgnoreCase("1.00,0.80,0.20,1.00")) {
            c = 0xFFCC33;
        } else if (color.equalsIgnoreCase("Orange") || color.equalsIgnoreCase("1.00,0.60,0.20,1.00")) {
            c = 0xFF9933;
        } else if (color.equalsIgnoreCase("Red") || color.equalsIgnoreCase("0.80,0.00,0.00,1.00")) {
            c = 0xCC0000;
        } else if (color.equalsIgnoreCase("Pink") || color.equalsIgnoreCase("0.80,0.20,0.40,1.00")) {
            c = 0xCC3366;
        } else if (color.equalsIgnoreCase("Violet") || color.equalsIgnoreCase("0.60,0.20,0.80,1.00")) {
            c = 0x9933CC;
        } else if (color.equalsIgnoreCase("Dark_blue") || color.equalsIgnoreCase("0.20,0.20,0.60,1.00")) {
            c = 0x333399;
        } else if (color.equalsIgnoreCase("Light_blue") || color.equalsIgnoreCase("0.20,0.60,0.80,1.00")) {
            c = 0x3399cc;
        } else if (color.equalsIgnoreCase("Green") || color.equalsIgnoreCase("0.20,0.60,0.20,1.00")) {
            c = 0x339933;
        } else if (color.equalsIgnoreCase("Brown") || color.equalsIgnoreCase("0.60,0.40,0.00,1.00")) {
            c = 0x996600;
        } else if (color.equalsIgnoreCase("Black") || color.equalsIgnoreCase("0.00,0.00,0.00,1.00") || color.equalsIgnoreCase("0.00,1.00,0.00,1.00")) {
            c = 0x000000;
        }
        // Splits the 0xRRGGBB value into its three channels and rebuilds it with Color.rgb, which
        // adds full alpha. For example, "Pink" gives 0xCC3366, that is red 204, green 51 and blue
        // 102.
        int red = (c >> 16) & 0xFF;
        int green = (c >> 8) & 0xFF;
        int blue = (c >> 0) & 0xFF;
        return Color.rgb(red, green, blue);
    }

    /**
     * Uses the same table as getColor, but also records the canonical name and "r,g,b,a" string of
     * the match. Null or unmatched input leaves the name and string unset and the color white.
     */
    public static ILITColorObject getColorObject(String color) {
        ILITColorObject staticColorObject = new ILITColorObject();
        int c = 0xFFFFFF;
        if (color != null) {
            if (color.equalsIgnoreCase("White") || color.equalsIgnoreCase("1.00,1.00,1.00,1.00")) {
                c = 0xffffff;
                staticColorObject.setColorName("White");
                staticColorObject.setColorStr("1.00,1.00,1.00,1.00");
            } else if (color.equalsIgnoreCase("Yellow") || color.equalsIgnoreCase("1.00,0.80,0.20,1.00")) {
                c = 0xFFCC33;
                staticColorObject.setColorName("Yellow");
                staticColorObject.setColorStr("1.00,0.80,0.20,1.00");
            } else if (color.equalsIgnoreCase("Orange") || color.equalsIgnoreCase("1.00,0.60,0.20,1.00")) {
                c = 0xFF9933;
                staticColorObject.setColorName("Orange");
                staticColorObject.setColorStr("1.00,0.60,0.20,1.00");
            } else if (color.equalsIgnoreCase("Red") || color.equalsIgnoreCase("0.80,0.00,0.00,1.00")) {
                c = 0xCC0000;
                staticColorObject.setColorName("Red");
                staticColorObject.setColorStr("0.80,0.00,0.00,1.00");
            } else if (color.equalsIgnoreCase("Pink") || color.equalsIgnoreCase("0.80,0.20,0.40,1.00")) {
                c = 0xCC3366;
                staticColorObject.setColorName("Pink");
                staticColorObject.setColorStr("0.80,0.20,0.40,1.00");
            } else if (color.equalsIgnoreCase("Violet") || color.equalsIgnoreCase("0.60,0.20,0.80,1.00")) {
                c = 0x9933CC;
                staticColorObject.setColorName("Violet");
                staticColorObject.setColorStr("0.60,0.20,0.80,1.00");
            } else if (color.equalsIgnoreCase("Dark_blue") || color.equalsIgnoreCase("0.20,0.20,0.60,1.00")) {
                c = 0x333399;
                staticColorObject.setColorName("Dark_blue");
                staticColorObject.setColorStr("0.20,0.20,0.60,1.00");
            } else if (color.equalsIgnoreCase("Light_blue") || color.equalsIgnoreCase("0.20,0.60,0.80,1.00")) {
                c = 0x3399cc;
                staticColorObject.setColorName("Light_blue");
                staticColorObject.setColorStr("0.20,0.60,0.80,1.00");
            } else if (color.equalsIgnoreCase("Green") || color.equalsIgnoreCase("0.20,0.60,0.20,1.00")) {
                c = 0x339933;
                staticColorObject.setColorName("Green");
                staticColorObject.setColorStr("0.20,0.60,0.20,1.00");
            } else if (color.equalsIgnoreCase("Brown") || color.equalsIgnoreCase("0.60,0.40,0.00,1.00")) {
                c = 0x996600;
                staticColorObject.setColorName("Brown");
                staticColorObject.setColorStr("0.60,0.40,0.00,1.00");
            } else if (color.equalsIgnoreCase("Black") || color.equalsIgnoreCase("0.00,0.00,0.00,1.00") || color.equalsIgnoreCase("0.00,1.00,0.00,1.00")) {
                c = 0x000000;
                staticColorObject.setColorName("Black");
                staticColorObject.setColorStr("0.00,1.00,0.00,1.00");
            }
        }
        int red = (c >> 16) & 0xFF;
        int green = (c >> 8) & 0xFF;
        int blue = (c >> 0) & 0xFF;
        staticColorObject.setColor(Color.rgb(red, green, blue));
        return staticColorObject;
    }

    /**
     * LibraryImageZipURL is a comma-separated list. Index 0 is skipped, and each later name is
     * trimmed and becomes one item marked as not yet downloaded. A list with one entry, or no grade
     * info loaded yet, yields an empty result.
     */
    public static ArrayList<ThumbnailItem> getThumbnailItems(ILITInstructorApplication myApp) {
        ArrayList<ThumbnailItem> thumbnails = new ArrayList<ThumbnailItem>();
        String[] zipFileNames = myApp.appConstants.gradeinfo == null ? new String[0]
                : myApp.appConstants.gradeinfo.LibraryImageZipURL.split(",");
        for (int i = 1; i < zipFileNames.length; i++) {
            if (myApp.appConstants.gradeinfo != null) {
                ThumbnailItem item = new ThumbnailItem();
                item.setProductGradeID((myApp.appConstants.gradeinfo.ProductGradeID));
                item.setGradeCode((myApp.appConstants.gradeinfo.GradeCode));
                // selectedClass must be set whenever grade info lists two or more names, or this
                // line throws.
                item.setProductCode(myApp.appConstants.selectedClass.getProductCode());
                item.setThumbnailsDownload(false);
                item.setThumnailZipName(zipFileNames[i].trim());
                thumbnails.add(item);
            }
        }
        return thumbnails;

    }

    /**
     * Unlike getThumbnailItems, this can return index 0: for "a.zip, b.zip", index 1 gives
     * "b.zip". It returns null when grade info is not loaded or the index is past the end. A
     * negative index throws inside the try and is caught, so it also gives null.
     */
    public static String getLibZipFileName(ILITInstructorApplication myApp, int index) {
        String zipFileName = null;
        try {
            if (myApp.appConstants.gradeinfo != null) {
                String[] zipFileNames = myApp.appConstants.gradeinfo.LibraryImageZipURL.split(",");
                if (zipFileNames.length > 0 && index < zipFileNames.length) {
                    if (zipFileNames[index] != null)
                        zipFileName = zipFileNames[index].trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zipFileName;
    }

    /**
     * The whole string goes through File, so the result is the text after the last slash, query
     * included: "a/b/pic.png?x=1" gives "pic.png?x=1".
     */
    public static String getFileName(String url) {
        Uri u = Uri.parse(url);
        File f = new File(u + "");
        return f.getName();
    }

    /**
     * Returns true only when this call created the folder under appConstants.location. An existing
     * folder and a failed mkdirs both give false, so false does not mean the folder is missing.
     */
    public static boolean createDir(ILITInstructorApplication myApp, String dir) {
        boolean success = false;
        File f = new File(myApp.appConstants.location + "/" + dir);
        if (!f.isDirectory()) {
            success = f.mkdirs();
        }
        return success;
    }

    /**
     * loc and dir are joined with no separator, so loc must end with "/" for dir to land inside
     * it. A failed mkdirs is ignored.
     */
    public static void makeDir(String dir, String loc) {
        File f = new File(loc + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Blocks until the rm process exits, but does not check its exit status or output. A failure
     * to start the process, or an interruption while waiting, is only printed.
     */
    public static void rmDir(String path) {
        try {
            Process proc = Runtime.getRuntime().exec("rm -r " + path);
            proc.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike rmDir, this does not wait for the rm process, so the folder may still exist when the
     * method returns. Nothing happens when the path does not exist.
     */
    public static void deleteSubFolder(String path) {
        String deleteCmd = "";
        Runtime runtime = null;
        File file = new File(path);
        if (file.exists()) {
            log(TAG, "Deleting content of file : " + file.getAbsolutePath());
            deleteCmd = "rm -rf " + path;
            runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Moves source to destination.
     *
     * @param source
     * @param destination
     */
    public static void cpDir(String source, String destination) {
        // Because mv moves, source is gone after a successful call. The method waits for the
        // process but does not check its exit status.
        try {
            Process proc = Runtime.getRuntime().exec("mv " + source + " " + destination);
            proc.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to location/dir/name in 2048-byte chunks and replaces any existing file, so dir must
     * already exist. The input stream is closed here, so the caller must not reuse it.
     */
    public static void copyToDisk(ILITInstructorApplication myApp, String dir, String name, InputStream is) throws IOException {

        final byte[] buffer = new byte[2048];
        FileOutputStream fout = new FileOutputStream(myApp.appConstants.location + "/" + dir + "/" + name);
        BufferedOutputStream bufferOut = new BufferedOutputStream(fout, buffer.length);
        try {
            int size = 0;
            while ((size = is.read(buffer, 0, buffer.length)) != -1) {
                bufferOut.write(buffer, 0, size);
            }
            bufferOut.flush();
        } finally {
            bufferOut.close();
            is.close();
            fout.close();
        }
    }

    /**
     * Returns without doing anything when the path is missing or is a plain file. Subfolders are
     * handled by recursion.
     */
    public static void deleteDir(String pth) {
        File dir = new File(pth);

        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File f = new File(dir, children[i]);
                if (f.isDirectory()) {
                    deleteDir(f.getPath());
                } else {
                    f.delete();
                }
                dir.delete();
            }
        }
    }

    /**
     * Writes into the private "ILITDB" preferences file. commit writes synchronously before
     * returning, so a following ReadPrference sees the new value.
     */
    public static void SavePrference(ILITInstructorApplication ctx, String key, String value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("ILITDB", Context.MODE_PRIVATE).edit();
        try {
            editor.putString(key, value);
        } catch (Exception e) {
            editor.putString(key, value);
        }
        editor.commit();
        return;
    }

    /**
     * Returns "" for a missing key and for any failure. That includes a non-string value stored
     * under the key, because its exception ends up in the outer catch.
     */
    public static String ReadPrference(ILITInstructorApplication ctx, String key) {
        String s = "";
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("ILITDB", Context.MODE_PRIVATE);
            try {
                s = prefs.getString(key, "");
            } catch (Exception e) {
                s = prefs.getString(key, "");
            }
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * readLine drops line endings and the lines are appended with no separator, so "a\nb" reads as
     * "ab". A read error returns whatever was read so far, which may be "".
     */
    public static String getFileContent(final String filename) {

        StringBuilder contentBuilder = new StringBuilder();
        try {

            BufferedReader in = new BufferedReader(new FileReader(filename));
            String str;
            while ((str = in.readLine()) != null) {
                contentBuilder.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentBuilder.toString();
    }

    public static String getEbookContent(final ILITInstructorApplication myApp,
                                         final String bookId,
                                         final String pageId) {
        // No separator is added between productLibraryFolderPath and bookId, so that path value
        // must end with one. A missing page yields "" through getFileContent.
        final String filePath = myApp.appConstants.location + "/" + myApp.appConstants.productLibraryFolderPath + bookId + "/" + pageId;
        return getFileContent(filePath);

    }

    public static boolean checkNetwork(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

        // True only when there is an active network and it reports a connection. With no active
        // network the result is false.
        return !(activeNetworkInfo == null || !activeNetworkInfo.isConnected());

    }

    /**
     * Returns the status bar height in pixels, taken as 25dp.
     *
     * @param context
     * @return the status bar height in pixels
     */
    public static int GetStatusBarHeight(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // A density of 2.0 gives 50 pixels. The cast truncates, so a density of 1.5 gives 37, not
        // 38.
        int dpAsPixels = (int) (25 * scale);
        return dpAsPixels;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimestamp() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's default time zone and a 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return formatter.format(now);

    }

    /**
     * The deployment-option checks compare case-insensitively with "A", "B" and "C". selectedClass
     * and its option number must both be non-null.
     */
    public static boolean isDeploymentOpt1(ILITInstructorApplication myApp) {
        return myApp.appConstants.selectedClass.getDeploymentOptionNumber().equalsIgnoreCase("A");
    }

    public static boolean isDeploymentOpt2(ILITInstructorApplication myApp) {
        return myApp.appConstants.selectedClass.getDeploymentOptionNumber().equalsIgnoreCase("B");
    }

    public static boolean isDeploymentOpt3(ILITInstructorApplication myApp) {
        return myApp.appConstants.selectedClass.getDeploymentOptionNumber().equalsIgnoreCase("C");
    }

    /**
     * True for every option other than "C", including values outside A to C.
     */
    public static boolean isAWS(ILITInstructorApplication myApp) {
        return !myApp.appConstants.selectedClass.getDeploymentOptionNumber().equalsIgnoreCase("C");
    }

    /**
     * Compares, ignoring case, with two fixed staging addresses only; URLType.STAGE is not
     * consulted.
     */
    public static boolean isStagingAPI(ILITInstructorApplication myApp) {
        return myApp.appConstants.BASE_URL.equalsIgnoreCase("http://api-staging.example/PEDAPI/")
                || myApp.appConstants.BASE_URL.equalsIgnoreCase("https://stage.example/pedapi/");
    }

    /**
     * Each of these checks compares the base URL with a URLType value. getUrl may take that value
     * from a system property, so an override changes which environment is detected.
     */
    public static boolean isProd(ILITInstructorApplication myApp) {
        return myApp.appConstants.BASE_URL.equalsIgnoreCase(URLType.PROD.getUrl());
    }

    public static boolean isQAAPI(ILITInstructorApplication myApp) {
        return myApp.appConstants.BASE_URL.equalsIgnoreCase(URLType.QA.getUrl());
    }

    public static boolean isDEV(ILITInstructorApplication myApp) {
        return myApp.appConstants.BASE_URL.equalsIgnoreCase(URLType.DEV.getUrl());
    }

    public static boolean isINT(ILITInstructorApplication myApp) {
        return myApp.appConstants.BASE_URL.equalsIgnoreCase(URLType.INT.getUrl());
    }

    /**
     * Checks DEV, QA, PROD and INT in that order and falls back to "[S]" for anything else,
     * staging included. For example, versionName "N" on QA gives "Ver. N[Q]".
     */
    public static String getDisplayAppVersion(ILITInstructorApplication myApp, String versionName) {
        String appVersion;
        if (isDEV(myApp)) {
            appVersion = "Ver. " + versionName + "[D]";
        } else if (isQAAPI(myApp)) {
            appVersion = "Ver. " + versionName + "[Q]";
        } else if (isProd(myApp)) {
            appVersion = "Ver. " + versionName + "[P]";
        } else if (isINT(myApp)) {
            appVersion = myApp.versionName + "[INT]";
        } else {
            appVersion = "Ver. " + versionName + "[S]";
        }

        return appVersion;
    }

    /**
     * This method is used to get Host name from URL
     *
     * @param url
     * @return String value OF Host
     */
    public static String getHostName(String url) {
        String host = null;
        try {
            URI uri = new URI(url);
            String domain = uri.getHost();
            if (domain != null) {
                host = domain.startsWith("www.") ? domain.substring(4) : domain;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return host;
    }

    /**
     * A missing key gives "". A JSONException from getString is printed and also gives "", so
     * callers cannot tell a missing key from a failed read.
     */
    public static String getValueFromJSON(JSONObject jobj, String key) {
        if (jobj.has(key)) {
            try {
                return jobj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete removes only empty
     * directories. The results of the deletes are ignored.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Checks the environments in the same order as the two-argument form. It labels
     * myApp.versionName with no "Ver. " prefix, giving for example "N[P]" on production.
     */
    public static String getDisplayAppVersion(ILITInstructorApplication myApp) {

        String appVersion;
        if (isDEV(myApp)) {
            appVersion = myApp.versionName + "[D]";
        } else if (isQAAPI(myApp)) {
            appVersion = myApp.versionName + "[Q]";
        } else if (isProd(myApp)) {
            appVersion = myApp.versionName + "[P]";
        } else if (isINT(myApp)) {
            appVersion = myApp.versionName + "[INT]";
        } else {
            appVersion = myApp.versionName + "[S]";
        }

        return appVersion;
    }

    public static int getBooleanToInt(boolean value) {
        return value ? 1 : 0;

    }

    /**
     * Run after an app update (DownloadAppRunnable has already removed the tmp folder that held
     * the app zip): trims the content cache, as class selection does, when it is within 10% of
     * the user's maximum.
     */
    public static void cleanAPPZipAndCacheVersions(ILITInstructorApplication myApp, ContentCacheManager contentCacheManager) {
        // Ten percent of the maximum serves as headroom. With a 500 MB maximum the threshold is
        // 50, so a cache of 460 (460 + 50 = 510, more than 500) triggers one clearOldestCache
        // call, while a cache of 450 (exactly 500) does not. checkCacheSize is compared directly
        // with the MB figure.
        int threshold = (int) (0.10 * myApp.appConstants.userInfo.getMaxCacheSizeInMB());
        if ((threshold + contentCacheManager.checkCacheSize()) > myApp.appConstants.userInfo.getMaxCacheSizeInMB()) {
            contentCacheManager.clearOldestCache();
        }
    }

}
