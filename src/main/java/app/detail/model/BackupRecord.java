/*
 * One backup file with its version and time; the list sorts by time, newest first, and reads
 * versionCode -1 as still loading.
 */
package app.detail.model;

import java.io.File;

public class BackupRecord {
    public File file;
    public int versionCode;
    public String versionName;
    public long time;

    public BackupRecord() {
    }

    public BackupRecord(File file, int versionCode, String versionName, long time) {
        this.file = file;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.time = time;
    }
}
