/*
 * Opens the account screen while signed in and waits for the fake server's personal info to fill
 * the name fields. It then edits the first name and saves from the action bar. The saved request
 * must carry both names: the edited one and the untouched one.
 */
package ai.hera.personal

import ai.hera.HeraTestApi
import ai.hera.client.R
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Test
    fun showsPersonalInfoAndSavesTheEditedNames() {
        val server = HeraTestApi.signIn()
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val first = activity.findViewById(R.id.et_first_name) as TextView
        // The fields fill asynchronously, so the test polls until the first name arrives.
        HeraTestApi.waitFor("personal info") { first.text.toString() == "Anna" }
        assertEquals("Kovács", (activity.findViewById(R.id.et_last_name) as TextView).text.toString())

        first.text = "Annamária"
        shadowOf(activity).clickMenuItem(R.drawable.ic_action_done)
        HeraTestApi.waitFor("saved") { server.requests("setPersonalInfo").size == 1 }
        assertEquals(mapOf("firstName" to "Annamária", "lastName" to "Kovács"), server.lastRequest("setPersonalInfo")!!["body"])
    }
}
