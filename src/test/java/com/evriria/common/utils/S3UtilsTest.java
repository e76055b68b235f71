package com.evriria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.evriria.common.Stubs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class S3UtilsTest {

	@TempDir
	Path dir;

	@Test
	void gzipsUploadsAndRemovesTheFiles() throws Exception {
		File file = Files.writeString(dir.resolve("events.log"), "one\ntwo\n").toFile();
		try (Stubs s3 = new Stubs("S3Stub", dir.resolve("s3"))) {
			for (String setting : s3.s3Settings()) {
				String[] pair = setting.substring(2).split("=");
				System.setProperty(pair[0], pair[1]);
			}
			S3Utils.gzipAndUploadFileToS3(file, true, 0, 4, "bucket", "folder/events.log.gz", "key", "secret");
			S3Utils.gzipAndUploadFileToS3(dir.resolve("missing.log").toFile(), true, 0, 4, "bucket", "folder/missing.log.gz", "key", "secret");
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			System.clearProperty("com.amazonaws.sdk.disableCertChecking");
		}
		assertEquals(List.of("one", "two"), Stubs.linesIn(dir.resolve("s3/bucket")));
		assertFalse(file.exists());
		assertFalse(new File(file.getPath() + ".gz").exists());
	}
}
