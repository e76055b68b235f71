package com.evriria.common.logback;

import ch.qos.logback.core.rolling.helper.RenameUtil;

import com.evriria.common.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jodd.datetime.JDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves rolled-over files into a directory, processes them on a pool of 10 threads, and on JVM
 * shutdown holds the shutdown hook until every remaining file is processed.
 */
public class RollingPolicyShutdownStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(RollingPolicyShutdownStrategy.class);

    private final RenameUtil util = new RenameUtil();

    private final Object newRolloverFileMonitor = new Object();
    /**
     * Set before notify, so a signal sent while the worker is not waiting is kept instead of lost.
     */
    private volatile boolean newRolloverMonitorSigSent = false;

    private final AtomicBoolean isShuttingDown = new AtomicBoolean(false);
    private final AtomicBoolean finalRolloverFileReady = new AtomicBoolean(false);
    private final AtomicBoolean finalRolloverInProcess = new AtomicBoolean(false);
    private final AtomicBoolean finalRolloverCompleted = new AtomicBoolean(false);

    private final Object shutdownMonitor = new Object();
    private volatile boolean shutdownMonitorSigSent = false;

    // Names of the files currently being processed.  We use it to know when all logs have finished processing during shutdown.
    private final ConcurrentHashMap<String, Boolean> inProgressFiles = new ConcurrentHashMap<>();

    private final ExecutorService fileProcessors = Executors.newFixedThreadPool(10);

    // Keep track of the logback rolling policy being shutdown strategized by this class.
    private final ShutdownAwareRollingPolicy shutdownAwareRollingPolicy;


    public RollingPolicyShutdownStrategy(ShutdownAwareRollingPolicy shutdownAwareRollingPolicy) {
        this.shutdownAwareRollingPolicy = shutdownAwareRollingPolicy;

        File rod = new File(shutdownAwareRollingPolicy.getRolloverFileDir());

        // Fails construction when the directory cannot be created, since no rollover file could be
        // stored.
        if (!rod.exists() && !rod.mkdirs()) {
            String msg = "could not create the rollover directory yo!";

            LOGGER.error(msg);

            throw new IllegalStateException(msg);
        }

        startRolloverWorkerThread();

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // When the user-induced shutdown flag file exists, the hook skips the final rollover
            // and does not wait for file processing.
            if (!new File(shutdownAwareRollingPolicy.getUserInducedShutdownFlagFilePath()).exists()) {
                LOGGER.info("got a shutdown signal.");

                shutdownAwareRollingPolicy.onShutdown();
                performSafeShutdownSequence();

                // Blocks the hook until the worker thread calls resumeShutdown after the final
                // pass.
                pauseShutdown();

                LOGGER.info("all files processed.  shutting down yo!");
            }
        }));
    }

    /**
     * Starts a thread that checks for files available to be processed.
     */
    private void startRolloverWorkerThread() {
        LOGGER.info("starting rollover process worker thread");

        Thread rolloverWorkerThread = new Thread(() -> {
            // Each pass lists the directory again, so files left over from earlier runs are also
            // processed.
            while (!finalRolloverCompleted.get()) {
                LOGGER.info("gathering logs to be processed");
                File[] files = getAllFilesInRolloverDir();
                int newFilesBeingProcessed = 0;

                if (files != null && files.length > 0) {
                    for (final File file : files) {
                        // .gz files are skipped because they are compression output, not log files
                        // awaiting processing.
                        if (file.exists() && !file.getName().endsWith(".gz")) {
                            // putIfAbsent stops a file still being processed from being queued
                            // again on the next scan.
                            if (inProgressFiles.putIfAbsent(file.getName(), true) == null) {
                                newFilesBeingProcessed++;

                                fileProcessors.execute(() -> {
                                    try {
                                        shutdownAwareRollingPolicy.processRolloverFile(file);
                                    }
                                    finally {
                                        // Removal happens even when processing failed or threw, so
                                        // a file left in place is retried on a later scan.
                                        inProgressFiles.remove(file.getName());
                                    }
                                });
                            }
                        }
                    }
                }

                // During shutdown the worker needs two consecutive passes with no new files: the
                // first marks the final pass and the second completes it. They begin only once the
                // final rollover's file is in the directory.
                if (newFilesBeingProcessed == 0) {
                    if (finalRolloverFileReady.get()) {
                        if (!finalRolloverInProcess.get()) {
                            LOGGER.info("starting final rollover process");
                            finalRolloverInProcess.set(true);
                        }
                        else {
                            LOGGER.info("final rollover process has been completed");
                            finalRolloverCompleted.set(true);
                            fileProcessors.shutdown();

                            // Pool shutdown does not wait for running tasks, so this loop waits
                            // for the in-progress set to empty.
                            while (inProgressFiles.size() > 0) { // wait until every file in progress has been processed before letting shutdown continue
                                ThreadUtils.sleep(1000);
                            }
                        }
                    }
                    else { // Only pause this thread if we're not in shutdown mode.  We should always be trying to process the log files to get shutdown.
                        LOGGER.info("no files to process.  waiting to get some");
                        pauseProcessingRolloverFiles();

                        LOGGER.info("got some files yo!");
                    }
                }
            }

            LOGGER.info("rollover worker thread has peacefully quit and is entering retirement");
            LOGGER.info("last of the files has been processed.  going to stop looking for more files");

            // We are done processing our list of files at this point.  Set the shutdown lock to false so we can potentially shutdown our app.
            resumeShutdown();
        });

        // Non-daemon so that the JVM cannot exit while files are still being processed.
        rolloverWorkerThread.setDaemon(false);
        rolloverWorkerThread.start();
    }

    /**
     * Moves the active log file into the rollover directory under a unique name
     * and signals the rollover worker thread.  Does nothing while shutting down.
     */
    public void performRegularRollover() {
        if (!isShuttingDown.get()) {
            File activeFile = new File(shutdownAwareRollingPolicy.getActiveFilePath());

            if (!activeFile.exists() || activeFile.length() == 0) {
                // bail if the file doesn't exist or is empty
                return;
            }

            // Date the file for yesterday, if we are rolling over in the new day, kinda hacky but works.
            JDateTime now = new JDateTime(System.currentTimeMillis());

            // A rollover in hour 0 is dated to the previous day, so for example 00:15 on the 2nd
            // produces a timestamp on the 1st.
            if (now.getHour() == 0) {
                now = now.subDay(1);
            }

            String rolloverFileName = shutdownAwareRollingPolicy.getRolledOverFileName();

            // Get just the log file name of the naming pattern returned by the logback rolling policy.
            if (rolloverFileName != null) {
                // Only the part after the last '/' is kept; a name with no '/' stays as it is.
                rolloverFileName = rolloverFileName.substring(rolloverFileName.lastIndexOf("/") + 1, rolloverFileName.length());
            }

            // Construct the path of the rollover file in the rollover directory
            StringBuilder rolloverFilePath = new StringBuilder();

            // Path format is dir + epochMillis + "_" + UUID + "_" + name; the leading millis value
            // is what S3EventsSizeAndTimeBasedRollingPolicy parses back out.
            rolloverFilePath.append(shutdownAwareRollingPolicy.getRolloverFileDir())
                    .append(now.getTimeInMillis())
                    .append("_")
                    .append(UUID.randomUUID().toString())
                    .append("_");

            if (rolloverFileName != null) {
                rolloverFilePath.append(rolloverFileName);
            }
            else {
                // this happens if the appender calls rollover early i.e. in case of early shutdown
                rolloverFilePath.append("early_shutdown.log");
            }

            util.rename(shutdownAwareRollingPolicy.getActiveFilePath(), rolloverFilePath.toString());

            // At this point we know that there are potentially rollover files available that can be processed.  Signal the rollover worker thread to process those files.
            resumeProcessingRolloverFiles();
        }
    }

    /**
     * Returns null when the directory does not exist or cannot be listed.
     */
    public File[] getAllFilesInRolloverDir() {
        File rootDirectory = new File(shutdownAwareRollingPolicy.getRolloverFileDir());
        return rootDirectory.listFiles();
    }

    private void pauseProcessingRolloverFiles() {
        synchronized (newRolloverFileMonitor) {
            while (!newRolloverMonitorSigSent) {
                try {
                    newRolloverFileMonitor.wait();
                }
                catch (InterruptedException ie) {
                    // Keep waiting until the signal has been sent.
                }
            }
            // The flag is reset so the next pause waits for a new signal.
            newRolloverMonitorSigSent = false;
        }
    }

    private void resumeProcessingRolloverFiles() {
        synchronized (newRolloverFileMonitor) {
            newRolloverMonitorSigSent = true;
            newRolloverFileMonitor.notify();
        }
    }

    private void pauseShutdown() {
        synchronized (shutdownMonitor) {
            while (!shutdownMonitorSigSent) {
                try {
                    shutdownMonitor.wait();
                }
                catch (InterruptedException ie) {
                    // No worries, this gets woke up with a notification.
                }
            }

            shutdownMonitorSigSent = false;
        }
    }

    private void resumeShutdown() {
        synchronized (shutdownMonitor) {
            shutdownMonitorSigSent = true;
            shutdownMonitor.notify();
        }
    }

    /**
     * The isShuttingDown check runs once, so a second call does nothing.
     */
    private void performSafeShutdownSequence() {
        if (!isShuttingDown.get()) {
            LOGGER.info("performing the shutdown sequence");

            // Prevent new regular rollover attempts.
            isShuttingDown.set(true);

            // Roll over the current log file one last time, then tell the rollover worker thread that we are shutting down.
            doFinalRollover();
            finalRolloverFileReady.set(true);

            // Notify the rollover worker thread that there is a file ready to be processed
            resumeProcessingRolloverFiles();
        }
    }

    private void doFinalRollover() {
        LOGGER.info("performing the final file rollover");
        File sFile = new File(shutdownAwareRollingPolicy.getActiveFilePath());

        if (sFile.exists() && sFile.length() > 0L) {
            long cFileSize;

            // Loops until the size holds steady for one second, so writes still in flight reach
            // the copy.
            do {
                cFileSize = sFile.length(); // What is the file size now?
                ThreadUtils.sleep(1000L); // Wait a second so the file may change.
            }
            while (cFileSize < sFile.length()); // If the size grew, something is still writing to it, so go around again.

            // Same naming scheme as performRegularRollover but without the midnight adjustment.
            File dFile = new File(shutdownAwareRollingPolicy.getRolloverFileDir() + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + "_" + sFile.getName());

            try {
                // copy over this file into the desired rollover destination file
                Files.copy(sFile.toPath(), dFile.toPath());

                // delete the source file, only once its copy is made
                sFile.delete();
            }
            catch (IOException ie) {
                LOGGER.error("there was an error during final rollover", ie);
            }
        }

        LOGGER.info("final file rollover was successful");
    }
}
