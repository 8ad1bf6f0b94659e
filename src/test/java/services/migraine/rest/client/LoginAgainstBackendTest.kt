package services.migraine.rest.client

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import android.app.Application
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import services.common.LoginResult

/** Sign-up and login by e-mail and password through the migraine REST client. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginAgainstBackendTest {
    private val support = BackendTestSupport()

    @After
    fun tearDown() = support.close()

    @Test
    fun signedUpPatientLogsInAndAWrongPasswordIsRefused() {
        val patient = support.signUp("ann@example.org", "secret1")

        val ok = support.client.login(support.loginParameters("ann@example.org", "secret1"))
        assertEquals(LoginResult.Status.SUCCESS, ok.status)
        assertNotNull(ok.authenticationToken)
        assertEquals(patient.serverId, ok.user.id)

        val refused = support.client.login(support.loginParameters("ann@example.org", "wrong"))
        assertEquals(LoginResult.Status.INVALID_CREDENTIALS, refused.status)
        assertNull(refused.authenticationToken)
    }
}
