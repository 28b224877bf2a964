/*
 * Serves two POST endpoints under /api/fie. request_task parses the JSON body and returns whatever
 * SubscribeCmd0177.process yields, or the error text; getObjectURL returns a presigned MinIO
 * download link for an object in the configured bucket, or "fail". MinIO settings are injected
 * from minio.* properties.
 */
package com.syviren.fie.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.fie.subscribe.SubscribeCmd0177;

import io.minio.MinioClient;
import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidBucketNameException;
import io.minio.errors.InvalidEndpointException;
import io.minio.errors.InvalidExpiresRangeException;
import io.minio.errors.InvalidPortException;
import io.minio.errors.NoResponseException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.xmlpull.v1.XmlPullParserException;

@RestController
@RequestMapping("/api/fie")
public class PutTaskController {
    @Value("${minio.bucket}")
    private String bucket;

    /**
     * Endpoint that each per-request MinioClient connects to, so presigned links point at this
     * host.
     */
    @Value("${minio.host}")
    private String host;

    /** minio 服务地址 */
    @Value("${minio.url}")
    private String url;

    /**
     * Signing credentials for the presigned links.
     */
    @Value("${minio.accessKey}")
    private String accessKey;

    @Value("${minio.secretKey}")
    private String secretKey;
    
    /**
     * 获取当前类的logger
     */
    private static final Logger logger = LoggerFactory.getLogger(PutTaskController.class);
    
    @Autowired
    SubscribeCmd0177 cmd0177;
    
    @PostMapping("/request_task")
    public String request_task(@RequestBody String jsonData) {
    	logger.info("start task:" + jsonData);
    	// Parsing sits outside the try, so a malformed body throws out of the method instead of
    	// returning a message.
    	JSONObject content = JSON.parseObject(jsonData);
    	try {
			return cmd0177.process(content);	
		}catch (Exception e) {
			logger.error("",e);
			// The exception message becomes the response body; it can be null.
			return e.getMessage();
		}
    	
    }
    
    @PostMapping("/getObjectURL")
    public String getObjectURL(String bucketName,String objectName, Integer expires) {
        String url;
        // presigns only the objects of the configured export bucket
        if (!bucket.equals(bucketName)) {
            // A null bucketName also ends here, since equals on the configured name is false for
            // null.
            return "fail";
        }
        try {
            MinioClient minioClient = new MinioClient(host, accessKey, secretKey);
            // expires is the link's lifetime in seconds.
            url = minioClient.presignedGetObject(bucketName, objectName, expires);
        } catch (InvalidEndpointException | InvalidPortException | InvalidKeyException | InvalidBucketNameException
                | NoSuchAlgorithmException | InsufficientDataException | NoResponseException | ErrorResponseException
                | InternalException | InvalidExpiresRangeException | IOException | XmlPullParserException e) {
        	logger.error("",e);
            // Each listed MinIO or I/O failure is logged and gives the same "fail" reply as a
            // bucket mismatch.
            return "fail";
        }
        return url;
    }
}
