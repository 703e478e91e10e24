/*
 * Reports the SDK extension version for key 1000000 and returns 0 below API level 30. The
 * SdkExtensions call sits in a nested holder that is only touched after the level check passes.
 */
package app.sdk;

import android.os.Build;
import android.os.ext.SdkExtensions;

public final class ExtensionVersion {
    public static final ExtensionVersion instance = new ExtensionVersion();

    private static final class ExtensionHolder {
        public static final ExtensionHolder instance = new ExtensionHolder();

        private ExtensionHolder() {
        }

        public final int getVersion() {
            return SdkExtensions.getExtensionVersion(1000000);
        }
    }

    private ExtensionVersion() {
    }

    public final int getVersion() {
        return Build.VERSION.SDK_INT >= 30 ? ExtensionHolder.instance.getVersion() : 0;
    }
}
