/*
 * An empty type with no state and only a no-argument constructor.
 */
package app.detail.model;

public class BackupStub {

    public BackupStub() {
    }
}
