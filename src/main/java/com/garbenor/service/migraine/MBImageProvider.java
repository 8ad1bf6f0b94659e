package com.garbenor.service.migraine;

import android.net.Uri;

import androidx.core.content.FileProvider;

/**
 * Reports every URI as an image, whatever the file actually holds.
 */
public class MBImageProvider extends FileProvider {
  @Override
  public String getType(Uri uri) {
    return "image/*";
  }
}
