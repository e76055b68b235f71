package com.evriria.common.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evriria.common.Stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs examples/LogEvents.java with examples/logback-s3.xml in a child JVM, against S3Stub.
 */
class S3EventsSizeAndTimeBasedRollingPolicyTest {

    static final String CONFIG = "examples/logback-s3.xml";

    @TempDir
    Path dir;

    @Test
    void uploadsEveryLineUnderTheDayOfItsFile() throws Exception {
        Path rollover = Files.createDirectories(dir.resolve("example/rollover"));
        Files.writeString(rollover.resolve("stale.log.gz"), "partial");
        try (Stubs s3 = new Stubs("S3Stub", dir.resolve("s3"))) {
            List<String> settings = new ArrayList<>(s3.s3Settings());
            settings.add("-DexampleDir=" + dir.resolve("example"));
            String[] run = Stubs.logEvents(CONFIG, 250, settings);
            assertEquals("0", run[0], run[1]);

            Path folder = dir.resolve("s3/example-logs/events");
            List<Path> uploaded;
            try (var files = Files.walk(folder)) {
                uploaded = files.filter(Files::isRegularFile).toList();
            }
            assertFalse(uploaded.isEmpty());
            for (Path file : uploaded) {
                String name = file.getFileName().toString();
                String day = Instant.ofEpochMilli(Long.parseLong(name.split("_")[0])).atZone(ZoneId.systemDefault()).toLocalDate().toString();
                assertEquals("ds=" + day, file.getParent().getFileName().toString());
                assertTrue(name.endsWith(".log.gz"), name);
            }
            List<String> received = Stubs.linesIn(folder);
            assertEquals(250, received.size());
            assertEquals(new HashSet<>(HttpSizeAndTimeBasedRollingPolicyTest.events(250)), new HashSet<>(received));
            try (var left = Files.list(rollover)) {
                assertEquals(0, left.count());
            }
        }
    }

    @Test
    void missingSettingEndsTheProcessWithStatus1() throws Exception {
        Path config = dir.resolve("no-bucket.xml");
        Files.writeString(config, Files.readString(Path.of(CONFIG)).replaceAll("<s3BucketName>.*</s3BucketName>", ""));
        String[] run = Stubs.logEvents(config.toString(), 1, List.of("-DexampleDir=" + dir.resolve("example")));
        assertEquals("1", run[0], run[1]);
        assertTrue(run[1].contains("required config s3BucketName was null"), run[1]);
    }

    @Test
    void fileWithoutTimestampIsLeftAlone() throws Exception {
        Path file = Files.writeString(dir.resolve("no-timestamp.log"), "line\n");
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new S3EventsSizeAndTimeBasedRollingPolicy().processRolloverFile(file.toFile()));
        assertTrue(Files.exists(file));
        assertFalse(Files.exists(dir.resolve("no-timestamp.log.gz")));
    }
}
