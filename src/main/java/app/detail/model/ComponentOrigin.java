package app.detail.model;

/**
 * Where a backup component comes from; BackupManifest.BackupComponent takes it and stores nothing.
 */
public class ComponentOrigin {
}
