/*
 * Registers a Koin singleton KinesisRecorder, so every injection shares one recorder and its local
 * record directory.
 */
package app.di

import android.content.Context
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.amazonaws.regions.Regions
import org.koin.dsl.module

val awsModule = module {
  single<KinesisRecorder> {
    provideKinesisRecorder(
      context = get()
    )
  }
}

private fun provideKinesisRecorder(
  context: Context
): KinesisRecorder {
  // Mode 0 is MODE_PRIVATE, and getDir creates the directory if it is absent.
  return KinesisRecorder(
    context.getDir("kinesis", 0),
    Regions.US_EAST_1,
    AWSMobileClient.getInstance()
  )
}
