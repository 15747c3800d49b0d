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
import com.google.android.gms.analytics.f
import ds.violin.v1.view.binding.Navigation
import java.io.Serializable

class MyAppointmentsActivity : BaseScreen(), DrawerActivity {

    override var screenName = "my_appointments_activity"

    override lateinit var drawer: DrawerLayout

    override lateinit var drawerToggle: ActionBarDrawerToggle

    override var noConnectionView: View? = null

    override var isConnected = true

    override val layoutRes: Int? = R.layout.personal_appointments_activity

    /**
     * appointmentId must be non-null here or the call throws; the payload still goes to the base
     * class either way.
     */
    override fun onPayloadReceived(serializable: Serializable): Serializable {
        if (serializable is AppointmentData) {
            showAppointment(serializable.appointmentId!!)
        }
        return super.onPayloadReceived(serializable)
    }

    override fun navigate(transport: Navigation) = DrawerActivity.NavigationDrawerHelper.navigate(this, transport)

    fun showAppointment(appointmentId: String) {
        // Assumes fragment_appointments holds a MyAppointmentsFragment, otherwise the cast throws.
        val fragment = fragmentManager.findFragmentById(R.id.fragment_appointments)
        (fragment as MyAppointmentsFragment).selectAppointment(appointmentId)
    }

    override fun setupContent() {
        // Tracking runs only before initialization, while the drawer setup runs on every call and
        // before the base setup.
        if (!this.isInitialized)
            TheApp.tracker.a(f.a().a("android").b("myappointments_open").a())
        DrawerActivity.NavigationDrawerHelper.setupDrawer(this)
        super.setupContent()
    }

    override fun onBackPressed() {
        // When drawer.g(Gravity.START) holds, back calls drawer.f instead of the default back
        // handling.
        if (drawer.g(Gravity.START))
            drawer.f(Gravity.START)
        else
            super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = DrawerActivity.NavigationDrawerHelper.onItemSelected(this, item)
}
