package com.evriria.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

/**
 * Starts the stand-ins in stubs/ and the programs as child processes, the way the README does.
 */
public class Stubs implements AutoCloseable {

    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    public final int port;
    public final List<String> output = new CopyOnWriteArrayList<>();
    private final Process process;

    /**
     * Starts stubs/NAME.java on a free port, storing in dir, and waits until it listens.
     */
    public Stubs(String name, Path dir) throws IOException, InterruptedException {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        process = new ProcessBuilder(JAVA, "stubs/" + name + ".java", String.valueOf(port), dir.toString())
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                lines.lines().forEach(output::add);
            } catch (IOException e) { }
        });
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; i < 300 && output.stream().noneMatch(l -> l.contains("listening")); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * The JVM settings that point the AWS SDK at this S3 stand-in.
     */
    public List<String> s3Settings() {
        return List.of("-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=" + port, "-Dcom.amazonaws.sdk.disableCertChecking=true");
    }

    /**
     * Runs examples/LogEvents.java with a logback config and settings; returns its exit code and output.
     */
    public static String[] logEvents(String config, int lines, List<String> settings) throws Exception {
        List<String> args = new ArrayList<>(settings);
        args.addAll(List.of("-Dlogback.configurationFile=" + config, "examples/LogEvents.java", String.valueOf(lines)));
        return java(args);
    }

    /**
     * Runs java with the README's class path and args; returns its exit code and output.
     */
    public static String[] java(List<String> args) throws Exception {
        List<String> command = new ArrayList<>(List.of(JAVA, "-cp", "target/classes" + File.pathSeparator + "target/dependency/*"));
        command.addAll(args);
        File out = File.createTempFile("java", ".out");
        Process run = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        if (!run.waitFor(120, TimeUnit.SECONDS)) {
            run.destroyForcibly().waitFor();
        }
        return new String[]{String.valueOf(run.exitValue()), Files.readString(out.toPath())};
    }

    /**
     * Every line of every file under dir, .gz files gunzipped.
     */
    public static List<String> linesIn(Path dir) throws IOException {
        List<String> lines = new ArrayList<>();
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                try (InputStream raw = Files.newInputStream(file);
                     InputStream in = file.toString().endsWith(".gz") ? new GZIPInputStream(raw) : raw) {
                    lines.addAll(new String(in.readAllBytes()).lines().toList());
                }
            }
        }
        return lines;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
