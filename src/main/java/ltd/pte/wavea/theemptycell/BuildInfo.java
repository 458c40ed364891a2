/*
 * Holds device and OS build details, copied once from android.os.Build and Build.VERSION into
 * static finals when the class initializes; isModel compares a name with the captured model
 * string.
 */
package ltd.pte.wavea.theemptycell;

import android.os.Build;

public final class BuildInfo {
    static final int sdkInt;
    static final String hardware;
    static final String fingerprint;
    static final String buildId;
    static final String model;
    static final String display;

    static final String brand;
    static final String board;
    
    static final String release;
    static final String manufacturer;
    static final String cpuAbi;
    static final String cpuAbi2;
    static final String device;
    static final String bootloader;
    static final String host;
    static final String tags;
    static final String type;
    static final String user;
    /**
     * Build.TIME is the build time in milliseconds since the epoch.
     */
    static final long time;

    static {
        release = Build.VERSION.RELEASE;
        sdk = Build.VERSION.SDK;
        sdkInt = Build.VERSION.SDK_INT;
        codename = Build.VERSION.CODENAME;
        brand = Build.BRAND;
        manufacturer = Build.MANUFACTURER;
        board = Build.BOARD;
        hardware = Build.HARDWARE;
        fingerprint = Build.FINGERPRINT;
        cpuAbi = Build.CPU_ABI;
        cpuAbi2 = Build.CPU_ABI2;
        model = Build.MODEL;
        device = Build.DEVICE;
        bootloader = Build.BOOTLOADER;
        buildId = Build.ID;
        display = Build.DISPLAY;
        host = Build.HOST;
        tags = Build.TAGS;
        type = Build.TYPE;
        user = Build.USER;
        product = Build.PRODUCT;
        radio = Build.RADIO;
        time = Build.TIME;
    }

    static final String sdk;
    static final String codename;
    static final String product;
    static final String radio;
    /**
     * The comparison is exact and case-sensitive, and because equals is called on the argument, a
     * null modelName throws NullPointerException.
     */
    static boolean isModel(final String modelName) {
        return modelName.equals(model);
    }
}
