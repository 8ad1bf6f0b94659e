/*
 * Profile photo states are a remote or local URL, upload progress, or an error code. Each state
 * compares by its single value.
 */
package com.garbenor.migraineapp.view.activity.mainmenu

sealed interface ProfilePhotoState {
  sealed class ProfilePhotoWithUrl(val url: String) : ProfilePhotoState {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // The javaClass check makes a remote and a local photo with the same URL unequal, even
      // though their hash codes match.
      if (javaClass != other?.javaClass) return false
      return url == (other as ProfilePhotoWithUrl).url
    }

    override fun hashCode(): Int {
      return url.hashCode()
    }

    class ProfilePhotoRemoteUrl(url: String) : ProfilePhotoWithUrl(url)
    class ProfilePhotoLocalUrl(url: String) : ProfilePhotoWithUrl(url)
  }

  class Uploading(val uploadProgress: Int) : ProfilePhotoState {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      return uploadProgress == (other as Uploading).uploadProgress
    }

    override fun hashCode(): Int {
      // The progress value itself is the hash, so equal progress gives equal hashes.
      return uploadProgress
    }
  }

  class Error(val errorCode: Int) : ProfilePhotoState {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      return errorCode == (other as Error).errorCode
    }

    override fun hashCode(): Int {
      // As with Uploading, the error code is used directly as the hash.
      return errorCode
    }
  }
}
