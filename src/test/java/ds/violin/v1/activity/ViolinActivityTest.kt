/*
 * Tests BaseActivity behaviour through TestHostActivity: inflating the layout, taking the payload
 * from transport-data, refreshing on resume only after App.refresh names its screen, finding a
 * dialog under its tag right after showDialog, and delivering a value applied to a screen name
 * when an activity with that name resumes.
 */
package ds.violin.v1.activity

import android.app.DialogFragment
import android.content.Intent
import ai.hera.client.R
import ds.violin.v1.App
import ds.violin.v1.AppGlobals
import ds.violin.v1.activity.api.ViolinActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class ViolinActivityTest {
    @Test
    fun inflatesTakesItsPayloadAndRefreshesOnResume() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TestHostActivity::class.java)
                .setAction(ViolinActivity.Actions.action).putExtra("transport-data", "hello")
        val controller = Robolectric.buildActivity(TestHostActivity::class.java, intent).setup()
        val activity = controller.get()

        assertNotNull(activity.rootView!!.findViewById(R.id.et_search))
        assertEquals(listOf("hello"), activity.payloads)
        assertEquals("hello", activity.extraData)
        // setup runs exactly one refresh, made before initialization.
        assertEquals(1 to 1, activity.refreshes to activity.firstRefreshes)

        controller.pause().resume()
        // A plain pause and resume does not refresh again.
        assertEquals(1, activity.refreshes)
        AppGlobals.App.refresh("test_host")
        controller.pause().resume()
        // After App.refresh("test_host") the next resume refreshes, and that one is not counted as
        // a first.
        assertEquals(2 to 1, activity.refreshes to activity.firstRefreshes)
    }

    @Test
    fun shownDialogIsFoundUnderItsTagAtOnceSoAnEarlyAnswerRemovesIt() {
        val activity = Robolectric.buildActivity(TestHostActivity::class.java).setup().get()
        activity.showDialog(DialogFragment::class.java, "LOADING_DIALOG")
        // Removing right after showing, before the looper runs, leaves no fragment, which needs
        // the tag to be registered by showDialog itself.
        activity.removeDialog("LOADING_DIALOG")
        ShadowLooper.idleMainLooper()
        assertNull(activity.fragmentManager.findFragmentByTag("LOADING_DIALOG"))
    }

    @Test
    fun valueAppliedToAScreenNameArrivesWhenItResumes() {
        val first = Robolectric.buildActivity(TestHostActivity::class.java).setup()
        first.get().applyValue("elsewhere", 7)
        val other = Robolectric.buildActivity(TestHostActivity::class.java).create().start()
        // The second activity takes the name before it resumes, so the value applied to
        // "elsewhere" reaches it as 7.
        other.get().screenName = "elsewhere"
        other.resume()
        assertEquals(7, other.get().value)
    }
}
