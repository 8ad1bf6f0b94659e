/*
 * An AndroidX FileProvider with no changes to its behavior.
 */
package com.garbenor.service.migraine;

import androidx.core.content.FileProvider;

public class MBFileProvider extends FileProvider {}
