// Stand-in for AWS Kinesis (com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder):
// saved records wait in memory; submitAllRecords drops them (there is no stream here).
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KinesisRecorder {
    private final List<byte[]> records = new ArrayList<>();

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
    }

    public synchronized void saveRecord(byte[] data, String streamName) {
        records.add(data);
    }

    public void saveRecord(String data, String streamName) {
        saveRecord(data.getBytes(java.nio.charset.StandardCharsets.UTF_8), streamName);
    }

    public synchronized void submitAllRecords() {
        records.clear();
    }
}
