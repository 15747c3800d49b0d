/*
 * Tests ServiceProviderActivity opened from a feed row: the details tab fed by
 * getServiceProviderDetails (hours, rating, address, dynamic pricing badge, map camera, service
 * list and the selection FAB), paging and sending on the comments tab, and a send with an
 * unreadable camera photo. open builds transport-data as an array of a JsonValueBinding row and a
 * flag that opens the comments tab. Tests edit server.state() first to shape what the screen gets.
 */
package ai.hera.service

import ai.hera.HeraTestApi
import ai.hera.ShadowViewToast
import ai.hera.client.R
import ai.hera.client.service.ServiceProviderMapFragment
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import ds.violin.v1.activity.api.ViolinActivity
import ds.violin.v1.model.modeling.JsonValueBinding
import org.json.simple.JSONObject
import org.json.simple.JSONValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp", shadows = [ShadowViewToast::class])
class ServiceProviderActivityTest {
    // the screen opened as ProviderListFragment opens it: a feed row model and "open on comments"
    private fun open(id: String = "p1", comments: Boolean = false): ServiceProviderActivity {
        // The row carries the given id and interested true.
        val row = JsonValueBinding(JSONValue.parse("{\"_id\":\"$id\",\"data\":{\"name\":\"Studio Lumen\",\"interested\":true}}") as JSONObject)
        val intent = Intent(RuntimeEnvironment.getApplication(), ServiceProviderActivity::class.java)
                .setAction(ViolinActivity.Actions.action).putExtra("transport-data", arrayOf<Any?>(row, comments))
        return Robolectric.buildActivity(ServiceProviderActivity::class.java, intent).setup().get()
    }

    @Test
    fun detailsShowHoursRatingAddressPriceServicesAndMap() {
        val server = HeraTestApi.signIn()
        ((server.state()["providers"] as List<*>)[0] as JSONObject)["openingHours"] = JSONValue.parse("{\"onEveryDay\":true,\"fromTime\":0,\"toTime\":1439}")
        // The hours set just above, fromTime 0 and toTime 1439 on every day, are shown as "0:00 -
        // 23:59" with the open icon.
        val spa = open()
        val list = spa.findViewById(R.id.lv_services) as RecyclerView
        // Both the adapter count and laid-out children must reach 4, since row 2 is read by view
        // holder.
        HeraTestApi.waitFor("services") { list.adapter?.itemCount ?: 0 >= 4 && list.childCount >= 4 }
        assertEquals("p1", (server.lastRequest("getServiceProviderDetails")!!["args"] as Map<*, *>)["serviceProviderId"])
        fun text(id: Int) = (spa.findViewById(id) as TextView).text.toString()
        assertEquals("0:00 - 23:59", text(R.id.tv_open_time))
        // Drawables are separate instances, so their constant states are compared.
        assertEquals(spa.getDrawable(R.drawable.open)!!.constantState, (spa.findViewById(R.id.iv_open) as ImageView).drawable.constantState)
        assertEquals("4.5", text(R.id.tv_rate))
        assertEquals("Váci utca 12", text(R.id.tv_address))
        assertEquals(View.VISIBLE, spa.findViewById(R.id.tv_dynamic_pricing)!!.visibility)
        assertEquals("Budapest, Hungary", text(R.id.tv_city_state))
        // The map fragment sits in some fragment's child manager, so each fragment's
        // childFragmentManager is searched; firstNotNullOf throws if none holds it.
        val map = (spa.fragmentManager.fragments.firstNotNullOf { it.childFragmentManager.findFragmentById(R.id.fragment_map) } as ServiceProviderMapFragment).map!!
        assertEquals(47.4925, map.cameraPosition.target.latitude, 1e-6)

        val row = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Men's haircut", (row.findViewById(R.id.tv_service) as TextView).text.toString())
        // The FAB stays hidden until a service is ticked; the click marks chk_selected selected
        // and shows it.
        assertEquals(View.GONE, spa.findViewById(R.id.fab_done)!!.visibility)
        row.performClick()
        assertTrue(row.findViewById<View>(R.id.chk_selected).isSelected)
        assertEquals(View.VISIBLE, spa.findViewById(R.id.fab_done)!!.visibility)
    }

    @Test
    fun commentsTabLoadsPagesAndSendsAComment() {
        val server = HeraTestApi.signIn()
        @Suppress("UNCHECKED_CAST")
        val comments = server.state()["comments"] as MutableList<Any>
        // Adds 56 comments for p1 to the server's comments.
        for (i in 1..56) comments.add(JSONValue.parse("{\"_id\":\"old$i\",\"serviceProviderId\":\"p1\",\"userId\":\"u2\",\"text\":\"Old $i\",\"created\":\"2020-01-01T00:00:00Z\"}"))
        val spa = open(comments = true)
        val list = spa.findViewById(R.id.lv_comments) as RecyclerView
        // The first page holds 50 items, requested with page "0" as a string; the screen opened on
        // tab 1, the comments.
        HeraTestApi.waitFor("comments") { list.adapter?.itemCount == 50 }
        assertEquals(1, spa.viewPager.currentItem)
        assertEquals(mapOf("serviceProviderId" to "p1", "page" to "0"), server.lastRequest("getComments")!!["args"])
        // Scrolling far down asks for page "1"; 58 means the second page brought the remaining 8.
        list.scrollBy(0, 100000)
        HeraTestApi.waitFor("next page") { list.adapter?.itemCount == 58 }
        assertEquals(mapOf("serviceProviderId" to "p1", "page" to "1"), server.lastRequest("getComments")!!["args"])

        val send = spa.findViewById(R.id.btn_send)!!
        send.performClick()
        // An empty comment posts nothing.
        assertEquals(null, server.lastRequest("addComment"))

        (spa.findViewById(R.id.et_comment) as EditText).setText("Lovely place")
        send.performClick()
        // After a send the list reloads from page 0: a third getComments and the count back at 50.
        HeraTestApi.waitFor("reload") { server.requests("getComments").size == 3 && list.adapter?.itemCount == 50 }
        assertEquals(mapOf("serviceProviderId" to "p1", "text" to "Lovely place"), server.lastRequest("addComment")!!["body"])
        assertEquals("Comment sent", ShadowToast.getTextOfLatestToast())
        assertEquals("0", (server.lastRequest("getComments")!!["args"] as Map<*, *>)["page"])
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real files, so a broken one gives no bitmap
    fun aPhotoThatCannotBeReadEndsTheSend() {
        HeraTestApi.signIn()
        // The camera feature is reported present before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val spa = open(comments = true)
        val fragment = spa.fragmentManager.fragments.first { it is ServiceProviderCommentsFragment } as ServiceProviderCommentsFragment
        fragment.photoFile.writeText("not a picture")
        // Text that is not an image is written into photoFile and a successful camera result is
        // reported, so the send has a photo that cannot be decoded.
        fragment.onActivityResult(ServiceProviderCommentsFragment.cameraRequestCode, Activity.RESULT_OK, null)
        (spa.findViewById(R.id.et_comment) as EditText).setText("Lovely place")
        spa.findViewById(R.id.btn_send)!!.performClick()
        HeraTestApi.waitFor("send ends") { !fragment.commentStore.isLoading() }
        // Once the store stops loading no loading dialog is left.
        assertEquals(null, spa.fragmentManager.findFragmentByTag("LOADING_DIALOG"))
    }
}
