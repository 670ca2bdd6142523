package com.lanvavo.protocol;

public class UninstallInfoHelper {

    /**
     * Tells the backend, as the client is uninstalled, whether to delete the backed-up files and
     * whether to delete the settings.
     */
    public static ClientAPIProtos.UninstallInfo create(boolean deleteBackedUpFiles, boolean deleteSettings) {
        return ClientAPIProtos.UninstallInfo.newBuilder()
                .setDeleteBackedUpFiles(deleteBackedUpFiles)
                .setDeleteSettings(deleteSettings)
                .build();
    }
}
