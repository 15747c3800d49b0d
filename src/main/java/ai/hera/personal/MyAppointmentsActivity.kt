/*
 * Hosts the user's appointments screen with a navigation drawer and passes appointment opening to
 * the MyAppointmentsFragment in its layout. Incoming AppointmentData state opens that appointment.
 * Each refresh rebuilds the drawer, and the analytics event is sent only before the screen is
 * initialized. Back first closes an open drawer, and menu items go to the drawer's navigation
 * handler.
 */
package ai.hera.personal

import ai.hera.AppointmentData
import ai.hera.BaseScreen
import ai.hera.DrawerActivity
import ai.hera.TheApp
import ai.hera.client.R
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import com.google.android.gms.analytics.HitBuilders
import ds.violin.v1.view.binding.Navigation
import java.io.Serializable

class MyAppointmentsActivity : BaseScreen(), DrawerActivity {

    override var screenName = "my_appointments_activity"

    override lateinit var drawerLayout: DrawerLayout

    override lateinit var drawerToggle: ActionBarDrawerToggle

    override var noConnectionView: View? = null

    override var isConnected = true

    override val layoutId: Int? = R.layout.personal_appointments_activity

    /**
     * The appointment is opened before the base class wraps the state. The appointmentId must be
     * non-null, or the !! throws.
     */
    override fun wrapState(serializable: Serializable?): Serializable {
        if (serializable is AppointmentData) {
            showAppointment(serializable.appointmentId!!)
        }
        return super.wrapState(serializable)
    }

    override fun navigateTo(transport: Navigation) = super.navigateTo(transport)

    fun showAppointment(appointmentId: String) {
        // The layout must hold a MyAppointmentsFragment under this id. Otherwise the cast below
        // throws.
        val fragment = fragmentManager.findFragmentById(R.id.fragment_appointments)
        (fragment as MyAppointmentsFragment).openAppointment(appointmentId)
    }

    override fun onRefresh() {
        if (!this.isInitialized)
            TheApp.tracker.send(HitBuilders.EventBuilder().setCategory("android").setAction("myappointments_open").build())
        // Called on every refresh, not only the first one.
        setupDrawer()
        super.onRefresh()
    }

    override fun onBackPressed() {
        // An open drawer takes the back press, so the activity is not left.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START)
        else
            super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = onNavigationItemSelected(item)
}
