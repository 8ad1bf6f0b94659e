// Stand-in for the AWS Mobile Client (com.amazonaws.mobile.config.AWSConfiguration): the real one
// reads res/raw/awsconfiguration.json; nothing here uses its values.
package com.amazonaws.mobile.config;

import android.content.Context;

public class AWSConfiguration {
    public AWSConfiguration(Context context) {
    }
}
