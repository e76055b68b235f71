package com.evriria.common.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evriria.common.Stubs;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs examples/LogEvents.java with examples/logback-http.xml in a child JVM, against the stand-ins.
 */
class HttpSizeAndTimeBasedRollingPolicyTest {

    static final String CONFIG = "examples/logback-http.xml";

    @TempDir
    Path dir;

    static List<String> events(int count) {
        return IntStream.rangeClosed(1, count)
                .mapToObj(i -> "event " + i + " of " + count + ": the quick brown fox jumps over the lazy dog").toList();
    }

    @Test
    void postsEveryLineOnceAndDeletesTheFiles() throws Exception {
        Path rollover = Files.createDirectories(dir.resolve("example/rollover"));
        Files.writeString(rollover.resolve("earlier.log"), "left from an earlier run\n");
        try (Stubs sink = new Stubs("EventSink", dir.resolve("sink"))) {
            String[] run = Stubs.logEvents(CONFIG, 300, List.of("-DexampleDir=" + dir.resolve("example"),
                    "-DpostUrl=http://127.0.0.1:" + sink.port + "/events"));
            assertEquals("0", run[0], run[1]);

            List<String> expected = new ArrayList<>(events(300));
            expected.add("left from an earlier run");
            List<String> received = Stubs.linesIn(dir.resolve("sink"));
            assertEquals(new HashSet<>(expected), new HashSet<>(received));
            assertEquals(expected.size(), received.size());
            assertTrue(sink.output.stream().filter(l -> l.startsWith("POST")).allMatch(
                    l -> l.contains("Authorization=Basic ZXZlbnRzOnNlY3JldA== Content-Type=text/plain")), sink.output.toString());
            try (var left = Files.list(rollover)) {
                assertEquals(0, left.count());
            }
        }
    }

    @Test
    void uploadsToS3WhenThePostFails() throws Exception {
        int closedPort;
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        try (Stubs s3 = new Stubs("S3Stub", dir.resolve("s3"))) {
            List<String> settings = new ArrayList<>(s3.s3Settings());
            settings.addAll(List.of("-DexampleDir=" + dir.resolve("example"), "-DpostUrl=http://127.0.0.1:" + closedPort + "/events"));
            String[] run = Stubs.logEvents(CONFIG, 300, settings);
            assertEquals("0", run[0], run[1]);

            Path folder = dir.resolve("s3/example-logs/http-fallback");
            try (var files = Files.list(folder)) {
                assertTrue(files.allMatch(f -> f.getFileName().toString().matches("\\d+_.*\\.log\\.gz")));
            }
            List<String> received = Stubs.linesIn(folder);
            assertEquals(300, received.size());
            assertEquals(new HashSet<>(events(300)), new HashSet<>(received));
        }
    }

    @Test
    void aFileThatFailsToPostDoesNotHoldUpShutdown() throws Exception {
        String[] run = Stubs.logEvents(CONFIG, 300, List.of("-DexampleDir=" + dir.resolve("example"), "-DpostUrl="));
        assertEquals("0", run[0], run[1]);
        assertEquals(new HashSet<>(events(300)), new HashSet<>(Stubs.linesIn(dir.resolve("example/rollover"))));
    }

    @Test
    void flagFileLeavesTheActiveFileInPlace() throws Exception {
        Files.createDirectories(dir.resolve("example"));
        Files.writeString(dir.resolve("example/stop"), "");
        try (Stubs sink = new Stubs("EventSink", dir.resolve("sink"))) {
            String[] run = Stubs.logEvents(CONFIG, 300, List.of("-DexampleDir=" + dir.resolve("example"),
                    "-DpostUrl=http://127.0.0.1:" + sink.port + "/events"));
            assertEquals("0", run[0], run[1]);

            String last = events(300).get(299);
            assertTrue(Files.readAllLines(dir.resolve("example/active/events.log")).contains(last));
            assertFalse(Stubs.linesIn(dir.resolve("sink")).contains(last));
        }
    }
}
