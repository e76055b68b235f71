/*
 * Compresses a file with gzip into a copy next to the original and uploads that copy to an S3
 * bucket under the given key. It then deletes the compressed copy and, if asked, the original.
 * Compression and upload run inside a retry loop: after any failure except a missing file, it
 * deletes the partial .gz and backs off. The upload itself is also retried by FailsafeUtils until
 * putObject succeeds.
 */
package com.evriria.common.utils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3Utils {
	private static final Logger LOGGER = LoggerFactory.getLogger(S3Utils.class);

	public static void gzipAndUploadFileToS3(
			final File file,
			final boolean deleteOriginal,
			final long compressionThrottle,
			final int bufferSize,
			final String s3Bucket,
			final String s3Key,
			final String awsAccessKey,
			final String awsSecretKey)
	{
		boolean isProcessSuccess = false;
		int backoffBase = 0;

		do {
			// The path is rebuilt on each pass, and FileOutputStream truncates any leftover .gz,
			// so each attempt starts from an empty file.
			String cfp = file.getAbsolutePath() + ".gz";
			File cf = new File(cfp);

			try (
					FileOutputStream cfos = new FileOutputStream(cf);
					GZIPOutputStream cfgos = new GZIPOutputStream(cfos);
					FileInputStream ufis= new FileInputStream(file)) {

				byte[] buffer = new byte[bufferSize];
				int actualBytesRead;
				while ((actualBytesRead = ufis.read(buffer)) > -1) {
					cfgos.write(buffer, 0, actualBytesRead);
					// Pauses compressionThrottle milliseconds after every buffer written,
					// spreading the compression work over time. A 100 MB file read in 1 MB chunks
					// with a 50 ms throttle waits about 5 seconds in total.
					ThreadUtils.sleep(compressionThrottle);
				}

				// Closing here flushes the gzip trailer before the upload reads the file, and a
				// failure to write it is retried below; try-with-resources closes them again
				// afterwards.
				cfgos.close();
				ExceptionUtils.close(cfos, ufis);

				uploadCompressedFileToS3(file, cf, deleteOriginal, s3Bucket, s3Key, awsAccessKey, awsSecretKey);

				isProcessSuccess = true;

			} catch (FileNotFoundException fnfe) {
				// Marked done so a missing file stops the retry loop instead of spinning; the .gz
				// already made for it is removed.
				isProcessSuccess = true;
				cf.delete();
				LOGGER.error("could not find file yo!", fnfe);
			} catch (Exception e) {
				LOGGER.warn("caught an exception processing file, cleaning up, sleeping and trying again in a few", e);
				if(cf.exists()){
					cf.delete();
				}
				if(backoffBase < 4){
					backoffBase++;
				}
				// Waits 1, 4 and 9 seconds, then 16 seconds for each later failure, since
				// backoffBase stops at 4.
				ThreadUtils.sleep( (int)Math.pow(backoffBase, 2) * 1000);
			}
		} while(!isProcessSuccess);
	}

	public static void uploadCompressedFileToS3(
			final File ufile,
			final File cfile,
			final boolean deleteOriginal,
			final String s3Bucket,
			final String s3Key,
			final String awsAccessKey,
			final String awsSecretKey
	){
		// Blocks until putObject succeeds, so the deletes below run only after the upload.
		uploadFileToS3(cfile, s3Bucket, s3Key, awsAccessKey, awsSecretKey);

		cfile.delete();
		if(deleteOriginal){
			ufile.delete();
		}
	}

	public static void uploadFileToS3(
			final File file,
			final String s3Bucket,
			final String s3Key,
			final String awsAccessKey,
			final String awsSecretKey
	){
		BasicAWSCredentials awsCredentials = new BasicAWSCredentials(awsAccessKey, awsSecretKey);

		// Builds a new client on each call from the given keys and shuts it down once the upload
		// completes.
		AmazonS3Client s3Client = new AmazonS3Client(awsCredentials);

		FailsafeUtils.executeUntilSuccessfulWithBackoff(
				() -> s3Client.putObject(s3Bucket, s3Key, file),
				4);
		s3Client.shutdown();
	}
}
