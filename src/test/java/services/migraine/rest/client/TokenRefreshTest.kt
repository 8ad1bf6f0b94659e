package services.migraine.rest.client

import com.garbenor.javax.ws.rs.NotAuthorizedException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import services.migraine.rest.client.token.TokenServiceClient
import android.app.Application
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A 401 is answered by one token refresh (POST /v37/authTokens/refresh) and the call goes through. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenRefreshTest {
    private val support = BackendTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallGoesThrough() {
        val patient = support.signUp("bob@example.org", "secret2")
        val login = support.client.login(support.loginParameters("bob@example.org", "secret2"))
        support.tokens.setAuthToken(login.authenticationToken)
        support.backend.expireTokens()

        val found = support.client.findPatient(patient.serverId)

        assertEquals("bob@example.org", found.email)
        assertNotEquals(login.authenticationToken, support.tokens.getAuthToken())

        // An overlapping call, refused with the old token, trades in the new one as well: the token received stays valid until it expires.
        GlobalContext.get().get<TokenServiceClient>().refreshToken(support.tokens.getAuthToken()!!)
        assertEquals("bob@example.org", support.client.findPatient(patient.serverId).email)
    }

    @Test(expected = NotAuthorizedException::class)
    fun withoutAStoredTokenThe401ReachesTheCaller() {
        val patient = support.signUp("cy@example.org", "secret3")
        support.client.findPatient(patient.serverId)
    }
}
