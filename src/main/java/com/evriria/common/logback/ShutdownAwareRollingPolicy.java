package com.evriria.common.logback;

import java.io.File;

/**
 * Contract between a rolling policy and RollingPolicyShutdownStrategy. Paths returned here are
 * joined to file names directly, so getRolloverFileDir must end with a separator.
 */
public interface ShutdownAwareRollingPolicy {

    /**
     * Finishes the processing of a rollover file.  Once a file has been successfully processed, it should be deleted.
     * If a file fails processing allow it to stay there, it will be processed again the next time this app starts
     * rollover process.
     *
     * @param file The file to be processed
     */
    void processRolloverFile(File file);

    /**
     * @return The current file path being written to
     */
    String getActiveFilePath();

    /**
     * @return The directory any rollover files will be placed into
     */
    String getRolloverFileDir();

    /**
     * @return The name of the rollover file.
     */
    String getRolledOverFileName();

    /**
     * @return The file system file whose presence indicates that a shutdown should be triggered.
     */
    String getUserInducedShutdownFlagFilePath();

    /**
     * Allows clients of this interface a hook into when the virtual machine fires off a shutdown
     * signal.  Allows classes to make any cleanup decisions they may need when the application is shutting down.
     */
    void onShutdown();
}
