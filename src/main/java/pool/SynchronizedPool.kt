/*
 * Object pool whose acquire and release share one private lock, so calls to them from different
 * threads run one at a time.
 */
package pool

import androidx.core.util.Pools

open class SynchronizedPool(maxSize: Int) : Pools.SimplePool<Any>(maxSize) {
   private val lock = Any()
   override fun acquire(): Any? {
      synchronized(this.lock) {
         return super.acquire()
      }
   }

   override fun release(instance: Any): Boolean {
      synchronized(this.lock) {
         return super.release(instance)
      }
   }
}
