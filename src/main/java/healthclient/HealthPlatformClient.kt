/*
 * Implements HealthApi on top of a bound service of type h_2 supplied through BaseClient. Each
 * public method wraps its arguments in a request and passes h a lambda that, given the service and
 * a SettableFuture, runs the matching private *With method; the caller receives the
 * ListenableFuture that h returns. Every *With method builds a fresh RequestContext and hands the
 * request, together with a callback wrapping the future, to one service method, so the future
 * completes only when that callback fires. The only state kept is the Context and the package name
 * read from it at construction.
 */
package healthclient

import android.content.Context
import androidx.health.platform.client.permission.Permission
import androidx.health.platform.client.proto.b2_2
import androidx.health.platform.client.proto.c2_2
import androidx.health.platform.client.proto.d2_2
import androidx.health.platform.client.proto.g2_2
import androidx.health.platform.client.proto.i2_2
import androidx.health.platform.client.proto.p1_2
import androidx.health.platform.client.proto.w1_2
import androidx.health.platform.client.request.AggregateDataRequest
import androidx.health.platform.client.request.DeleteDataRangeRequest
import androidx.health.platform.client.request.DeleteDataRequest
import androidx.health.platform.client.request.GetChangesRequest
import androidx.health.platform.client.request.GetChangesTokenRequest
import androidx.health.platform.client.request.ReadDataRangeRequest
import androidx.health.platform.client.request.ReadDataRequest
import androidx.health.platform.client.request.RegisterForDataNotificationsRequest
import androidx.health.platform.client.request.RequestContext
import androidx.health.platform.client.request.UnregisterFromDataNotificationsRequest
import androidx.health.platform.client.request.UpsertDataRequest
import androidx.health.platform.client.service.h_2
import clientbase.BaseClient
import clientbase.ClientConfiguration
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import connection.ConnectionManager
import connectionfactory.ConnectionManagerFactory
import foreground.ForegroundUtil
import healthapi.HealthApi
import token.TokenUtil

class HealthPlatformClient(
    private val context: Context,
    clientConfiguration: ClientConfiguration,
    connectionManager: ConnectionManager
) : BaseClient<h_2>(clientConfiguration, connectionManager, h_2.a_2::asInterface, { service -> service.b0() }), HealthApi {
    // Convenience constructor that builds its ConnectionManager from the same context, so callers
    // supply only the context and configuration.
    constructor(context: Context, clientConfiguration: ClientConfiguration) : this(context, clientConfiguration, ConnectionManagerFactory.create(context))

    // Read once at construction and reused as the calling package in every RequestContext.
    private val packageName: String = context.getPackageName()

    // The lambda captures the prebuilt request, so only the service and future vary between runs.
    override fun readDataRange(dataCollection: d2_2): ListenableFuture<Any> {
        val request = ReadDataRangeRequest(dataCollection)
        return h<Any>(1) { service: h_2, future: SettableFuture<Any> -> readDataRangeWith(request, service, future) }
    }

    // Shared pattern for all *With methods: a new context per call, then one service call whose
    // callback owns completing the future.
    private fun readDataWith(request: ReadDataRequest, service: h_2, future: SettableFuture<Any>) {
        val requestContext = buildRequestContext()
        service.N1(requestContext, request, ReadDataCallback(future))
    }

    private fun readDataRangeWith(request: ReadDataRangeRequest, service: h_2, future: SettableFuture<Any>) {
        val requestContext = buildRequestContext()
        service.g4(requestContext, request, ReadDataRangeCallback(future))
    }

    // Takes the raw proto and builds the request itself, unlike readDataWith and deleteDataWith,
    // which receive ready-made requests.
    private fun registerNotificationsWith(proto: g2_2, service: h_2, future: SettableFuture<Unit>) {
        val requestContext = buildRequestContext()
        val request = RegisterForDataNotificationsRequest(proto)
        service.g0(requestContext, request, RegisterNotificationsCallback(future))
    }

    // Uses ResultFutureCallback, so on success the future completes with null rather than Unit.
    private fun unregisterNotificationsWith(proto: i2_2, service: h_2, future: SettableFuture<Unit>) {
        val requestContext = buildRequestContext()
        val request = UnregisterFromDataNotificationsRequest(proto)
        service.I3(requestContext, request, ResultFutureCallback(future))
    }

    private fun deleteDataWith(request: DeleteDataRequest, service: h_2, future: SettableFuture<Unit>) {
        val requestContext = buildRequestContext()
        service.a5(requestContext, request, DeleteDataCallback(future))
    }

    private fun deleteDataRangeWith(request: DeleteDataRangeRequest, service: h_2, future: SettableFuture<Any>) {
        val requestContext = buildRequestContext()
        service.t1(requestContext, request, DeleteDataRangeCallback(future))
    }

    private fun getChangesTokenWith(proto: c2_2, service: h_2, future: SettableFuture<Any>) {
        val requestContext = buildRequestContext()
        val request = GetChangesTokenRequest(proto)
        service.k4(requestContext, request, ChangesTokenCallback(future))
    }

    private fun getChangesWith(proto: b2_2, service: h_2, future: SettableFuture<Any>) {
        val requestContext = buildRequestContext()
        val request = GetChangesRequest(proto)
        service.M0(requestContext, request, GetChangesCallback(future))
    }

    private fun aggregateWith(proto: w1_2, service: h_2, future: SettableFuture<Any>) {
        val requestContext = buildRequestContext()
        val request = AggregateDataRequest(proto)
        service.D0(requestContext, request, AggregateCallback(future))
    }

    // Sends only the context; there is no request object for this call.
    private fun revokeAllWith(service: h_2, future: SettableFuture<Unit>) {
        val requestContext = buildRequestContext()
        service.H0(requestContext, RevokeAllCallback(future))
    }

    override fun filterGrantedPermissions(permissions: Set<p1_2>): ListenableFuture<Set<p1_2>> {
        // minOf(1, 5) evaluates to 1, so h receives the same argument here as in readDataRange.
        return h<Set<p1_2>>(minOf(1, 5)) { service: h_2, future: SettableFuture<Set<p1_2>> -> filterGrantedPermissionsWith(permissions, service, future) }
    }

    private fun filterGrantedPermissionsWith(permissions: Set<p1_2>, service: h_2, future: SettableFuture<Set<p1_2>>) {
        val requestContext = buildRequestContext()
        // Each p1_2 is wrapped in a Permission in the set's iteration order; an empty set still
        // produces an empty list that is sent to the service.
        val map = permissions.map { Permission(it) }
        val permissionsRequest = map.toList()
        service.T4(requestContext, permissionsRequest, FilterGrantedPermissionsCallback(future))
    }

    // Same conversion as filterGrantedPermissionsWith, but it goes to service method l2 with a
    // GrantedPermissionsCallback.
    private fun getGrantedPermissionsWith(permissions: Set<p1_2>, service: h_2, future: SettableFuture<Set<p1_2>>) {
        val requestContext = buildRequestContext()
        val map = permissions.map { Permission(it) }
        val grantedPermissionsRequest = map.toList()
        service.l2(requestContext, grantedPermissionsRequest, GrantedPermissionsCallback(future))
    }

    // Takes the same UpsertDataRequest type as insertDataWith; the two differ only in the service
    // method called and in the callback, here UnitFutureCallback, which completes with Unit.
    private fun updateDataWith(request: UpsertDataRequest, service: h_2, future: SettableFuture<Unit>) {
        val requestContext = buildRequestContext()
        service.X(requestContext, request, UnitFutureCallback(future))
    }

    private fun insertDataWith(request: UpsertDataRequest, service: h_2, future: SettableFuture<Unit>) {
        val requestContext = buildRequestContext()
        service.K0(requestContext, request, UpsertCallback(future))
    }

    // The token and foreground flag are fetched on every call, so each request reflects the state
    // at the time it is sent, not at construction.
    private fun buildRequestContext(): RequestContext {
        val callingPackageName = packageName
        val token = TokenUtil.getCurrentToken(context)
        val inForeground = ForegroundUtil.isInForeground()
        // Argument order is the package name, the fixed value 112, the token, then the foreground
        // flag.
        return RequestContext(callingPackageName, 112, token, inForeground)
    }

}
