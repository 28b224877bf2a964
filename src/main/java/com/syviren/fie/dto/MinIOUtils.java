package com.syviren.fie.dto;

import io.minio.MinioClient;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Uploads export files to the MinIO bucket.
 */
@Component
public class MinIOUtils {

	private static final Logger logger = LoggerFactory.getLogger(MinIOUtils.class);

	@Value("${minio.url}")
	private String url;

	@Value("${minio.bucket}")
	private String bucket;

	@Value("${minio.accessKey}")
	private String accessKey;

	@Value("${minio.secretKey}")
	private String secretKey;

	/**
	 * Stores the file under its name, without a leading slash (the server refuses one), and
	 * answers the object's URL, or "upload fail".
	 */
	public String upload(MultipartFile file) {
		String objectName = file.getOriginalFilename().replaceFirst("^/+", "");
		try (InputStream input = file.getInputStream()) {
			MinioClient minioClient = new MinioClient(url, accessKey, secretKey);
			minioClient.putObject(bucket, objectName, input, file.getSize(), file.getContentType());
			return minioClient.getObjectUrl(bucket, objectName);
		} catch (Exception e) {
			logger.error("upload to minio fail-" + objectName, e);
			return "upload fail";
		}
	}
}
