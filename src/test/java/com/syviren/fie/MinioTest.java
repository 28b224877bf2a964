/*
 * Checks that a finished K export is stored in the bucket and can be fetched again. objectUrl
 * posts bucket, object and expiry to /api/fie/getObjectURL and returns the response body, which is
 * a presigned URL on success or "fail". The download is then compared byte for byte with the local
 * file.
 */
package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.minio.MinioClient;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

/** Exports are uploaded to the bucket (S3Proxy here) and downloaded through a presigned URL. */
class MinioTest extends FieTestBase {

	@Value("${minio.url}")
	private String minioUrl;

	@Value("${minio.accessKey}")
	private String accessKey;

	@Value("${minio.secretKey}")
	private String secretKey;

	/**
	 * Returns the raw body, so callers compare it directly against "fail".
	 */
	private String objectUrl(String bucketName, String objectName, String expires) throws Exception {
		return mvc.perform(post("/api/fie/getObjectURL").param("bucketName", bucketName).param("objectName", objectName)
				.param("expires", expires)).andReturn().getResponse().getContentAsString();
	}

	@Test
	void exportIsUploadedAndDownloadable() throws Exception {
		profileData("MX1", 15);
		runTask("K-MINIO", "K", "2026-01-01 00:00:00/2026-01-02 00:00:00|MX1|||03000002", "/fie/export/k-minio.xlsx");
		assertEquals("2", task("K-MINIO").get("STATUS"));
		// The object name is the export path without its leading slash, in bucket fie.
		String url = objectUrl("fie", "fie/export/k-minio.xlsx", "600");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "fie/export/k-minio.xlsx")), in.readAllBytes());
		}
	}

	@Test
	void expiresOutOfRangeOrAnotherBucketAnswersFail() throws Exception {
		// An expires value of 0 is refused.
		assertEquals("fail", objectUrl("fie", "fie/export/k-minio.xlsx", "0"));
		// The other bucket is created if absent, so the "fail" below comes from the bucket choice
		// and not from a missing bucket.
		MinioClient client = new MinioClient(minioUrl, accessKey, secretKey);
		if (!client.bucketExists("fie-other")) {
			client.makeBucket("fie-other");
		}
		assertEquals("fail", objectUrl("fie-other", "fie/export/k-minio.xlsx", "600"));
	}
}
