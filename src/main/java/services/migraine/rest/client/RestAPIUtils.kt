/*
 * Pulls the result out of an ApiResult, either directly or after running a suspending call to
 * completion with runBlocking on the calling thread.
 */
package services.migraine.rest.client

import kotlinx.coroutines.runBlocking

import services.common.ApiResult

object RestAPIUtils {
    @JvmField
    var EMPTY_BODY: ByteArray = ByteArray(0)

    @JvmStatic
    fun <T : Any> unwrap(result: ApiResult<T>): T {
        return result.result
    }

    @JvmStatic
    fun <T: Any> unwrapBlocking(block: suspend () -> ApiResult<T>): T {
        return runBlocking { unwrap(block()) }
    }
}
