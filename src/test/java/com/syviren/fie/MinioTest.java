package com.syviren.fie;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** Exports are uploaded to the bucket (S3Proxy here) and downloaded through a presigned URL. */
class MinioTest extends FieTestBase {

	private String objectUrl(String objectName, String expires) throws Exception {
		return mvc.perform(post("/api/fie/getObjectURL").param("bucketName", "fie").param("objectName", objectName)
				.param("expires", expires)).andReturn().getResponse().getContentAsString();
	}

	@Test
	void exportIsUploadedAndDownloadable() throws Exception {
		profileData("MX1", 15);
		runTask("K-MINIO", "K", "2026-01-01 00:00:00/2026-01-02 00:00:00|MX1|||03000002", "/fie/export/k-minio.xlsx");
		assertEquals("2", task("K-MINIO").get("STATUS"));
		String url = objectUrl("fie/export/k-minio.xlsx", "600");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "fie/export/k-minio.xlsx")), in.readAllBytes());
		}
	}

	@Test
	void expiresOutOfRangeAnswersFail() throws Exception {
		assertEquals("fail", objectUrl("fie/export/k-minio.xlsx", "0"));
	}
}
