/*
 * Holds one shared Gson instance, built by a chain of builder calls that pair SDK classes with
 * objects the SDK creates, followed by an ExclusionStrategy. The strategy never skips a field by
 * its attributes, so any exclusion rests only on the class check against f_2.
 */
package app.serialization

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sendbird.android.user.User
import java.io.File

object GsonProvider {

  val gson: Gson =
    GsonBuilder()
      .i(File::class.java, com.sendbird.android.internal.serializer.b_2())
      .i(com.sendbird.android.message.r_2::class.java, com.sendbird.android.message.r_2.a_2())
      .i(User::class.java, User.c_2())
      .i(com.sendbird.android.user.a_2::class.java, com.sendbird.android.user.a_2.c_2())
      .i(com.sendbird.android.user.c_2::class.java, com.sendbird.android.user.c_2.c_3())
      .i(com.sendbird.android.user.d_2::class.java, com.sendbird.android.user.d_2.c_2())
      .i(com.sendbird.android.user.b_2::class.java, com.sendbird.android.user.b_2.c_2())
      .j(object : ExclusionStrategy {
        // Returning false for every field leaves the field check with no effect.
        override fun shouldSkipField(f: FieldAttributes): Boolean {
          return false
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
          // Only this one class is reported for skipping; every other class passes.
          return clazz == com.sendbird.android.internal.main.f_2::class.java
        }
      })
      .create()

}
