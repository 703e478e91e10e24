/*
 * Collects device and account identifiers. Each lookup catches any Throwable and falls back to an
 * empty string, null or false. Several lookups reach hidden or optional platform classes through
 * reflection, and getWifiMac2 runs a shell command and scans its output. getQuatarenId joins the
 * android id and the telephony device id, adds the Wi-Fi MAC when the android id is missing or
 * under 15 characters, and returns the SHA-1 hex digest of the result.
 */
package com.quataren.poker.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads device identifiers; lookups that fail return a default value.
 */
public final class DeviceInfoFetcher {
    public static final String TAG = "DeviceInfoFetcher";

    private DeviceInfoFetcher() {
    }

    public static String getDeviceEmail(Context c) {
        String email = "", s;
        try {
            // AccountManager is loaded and called by reflection, so a missing class or method
            // falls into the catch and the empty default is returned.
            Class<?> amClass = Class.forName("android.accounts.AccountManager");
            Method get = amClass.getMethod("get", Context.class);
            Method getAccs = amClass.getMethod("getAccounts");
            // get is static, so the receiver argument passed to invoke is ignored.
            Object accMan = get.invoke(amClass, c);
            Object[] accounts = (Object[]) getAccs.invoke(accMan);
            Field nameField = Class.forName("android.accounts.Account").getDeclaredField("name");
            final Pattern p = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                    Pattern.CASE_INSENSITIVE);
            for (Object account : accounts) {
                s = (String) nameField.get(account);
                // Returns the first matching name not ending in .svcmot.com; if none qualifies,
                // the result is the empty string.
                if (p.matcher(s).matches()) {
                    if (!s.endsWith(".svcmot.com")) { // skip .svcmot.com account names
                        return s;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return email;
    }

    public static String getSerial() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Reads the ro.serialno system property; any reflection failure gives null.
            return (String) get.invoke(c, "ro.serialno");
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isEmulator() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String serial = (String) get.invoke(c, "ro.kernel.qemu");
            // Only a value of exactly "1" counts as an emulator; any other value or a failure
            // gives false.
            return "1".equals(serial);
        } catch (Throwable e) {
        }
        return false;
    }

    public static String getWifiMac(Context c) {
        try {
            WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            // Any Throwable, such as a missing service or connection info, yields null.
            return wm.getConnectionInfo().getMacAddress();
        } catch (Throwable e) {
        }
        return null;
    }

    public static String getWifiMac2() {
        Process ifc = null;
        try {
            ifc = Runtime.getRuntime().exec("ip link show");
            BufferedReader bis = new BufferedReader(new InputStreamReader(ifc.getInputStream()));
            String line;
            Matcher m;
            // Matches six colon-separated two-character groups, for example aa:bb:cc:dd:ee:ff.
            Pattern p2 = Pattern.compile("((\\w{2}\\:){5}\\w{2})");
            int count = 0;
            while ((line = bis.readLine()) != null) {
                count++;
                m = p2.matcher(line);
                // The output is scanned in order, and the first address that is neither broadcast
                // nor all zeros is returned.
                while (m.find()) {
                    String found = m.group(1);
                    // skip broadcast and all-zero addresses
                    if (!found.equalsIgnoreCase("ff:ff:ff:ff:ff:ff") && !found.equalsIgnoreCase("00:00:00:00:00:00")) {
                        return found;
                    }
                }
            }
        } catch (Throwable e) {
        } finally {
            // The child process is destroyed on every exit path, including the early return inside
            // the loop.
            if (ifc != null) {
                try {
                    ifc.destroy();
                } catch (Throwable e) {
                }
            }
        }
        return null;
    }

    public static String getDeviceId(Context c) {
        try {
            // A missing telephony service or a SecurityException for lacking permission is caught
            // and gives null; the same holds for the next two lookups.
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Throwable e) {
        }
        return null;
    }

    public static String getSimSerial(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimSerialNumber();
        } catch (Throwable e) {
        }
        return null;
    }

    public static String getSubscriberId(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Throwable e) {
        }
        return null;
    }

    public static String getAndroidId(Context c) {
        // This call has no catch, unlike the other lookups; getQuatarenId calls it inside its own
        // try.
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getQuatarenId(Context c) {
        try {
            String androidId = getAndroidId(c);
            String deviceId = getDeviceId(c);
            // Null parts become the text "null" in concatenation; for example, a missing device id
            // yields androidId + "-null".
            String s = androidId + '-' + deviceId;
            // short or missing android id: add the wifi mac
            if (androidId == null || androidId.length() < 15) {
                s += '-' + getWifiMac(c);
            }
            // On success the result is always 40 lowercase hex characters, whatever the input
            // parts were.
            return Hash.sha1(s);
        } catch (Throwable e) {
        }
        // An empty string is returned if any lookup or the hashing throws.
        return "";
    }

    /**
     * Logs the hash of an id built from null parts.
     */
    public static void testQuatarenId(Context c) {
        String androidId = null;
        String deviceId = null;
        String wifiMac = null;
        // Concatenation turns each null into "null", so s is "null-null-null".
        String s = androidId + '-' + deviceId + '-' + wifiMac;
        try {
            Log.d(TAG, Hash.sha1(s));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
