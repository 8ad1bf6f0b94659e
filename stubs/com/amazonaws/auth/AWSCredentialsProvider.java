// Stand-in for the AWS Android SDK (com.amazonaws.auth.AWSCredentialsProvider); no credentials here.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
    void refresh();
}
