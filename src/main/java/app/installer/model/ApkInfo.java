package app.installer.model;

import java.io.File;
import java.io.Serializable;

/**
 * One archive file and what was read from it. It travels between the Installer tab and
 * InstallerActivity in the "apkInfo" extra. installState 3: the row is still loading, 1: the
 * package is installed.
 */
public class ApkInfo implements Serializable {
    public String fileName;
    public String packageName;
    public String appName;
    public byte[] icon;
    public int versionCode;
    public String versionName;
    public File file;
    public int installState;

    public ApkInfo(String fileName, String packageName, String appName, byte[] icon, int versionCode,
                   String versionName, File file, int installState) {
        this.fileName = fileName;
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.file = file;
        this.installState = installState;
    }

    /**
     * The icon as Glide loads it: PNG bytes.
     */
    public Object getIconModel() {
        return icon;
    }
}
