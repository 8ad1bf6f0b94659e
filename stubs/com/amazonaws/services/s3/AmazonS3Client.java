// Stand-in for AWS S3 (com.amazonaws.services.s3.AmazonS3Client): there is no bucket here, so an
// upload fails.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

import java.io.File;

public class AmazonS3Client {
    public AmazonS3Client(AWSCredentialsProvider credentialsProvider, Region region) {
    }

    public Object putObject(String bucketName, String key, File file) {
        throw new IllegalStateException("Amazon S3 is not available here");
    }
}
