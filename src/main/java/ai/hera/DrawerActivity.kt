/*
 * Adds a navigation drawer to an activity that implements it. The casts require the implementer to
 * be a ViolinActivity, AppCompatActivity and Activity. setupDrawer must run before navigateTo or
 * onNavigationItemSelected, because it assigns drawerToggle. It also assigns drawerLayout, but
 * only when the root's first child is not already a DrawerLayout; otherwise the implementer must
 * set drawerLayout before the call.
 */
package ai.hera

import ai.hera.client.R
import ai.hera.discovery.DiscoveryActivity
import ai.hera.personal.AccountActivity
import android.app.Activity
import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.MenuItem
import android.view.ViewGroup
import ds.violin.v1.app.ViolinActivity
import ds.violin.v1.app.violin.ActivityViolin
import android.support.v7.app.AppCompatActivity
import ds.violin.v1.view.binding.Navigation

interface DrawerActivity {

    var drawerLayout: DrawerLayout
    var drawerToggle: ActionBarDrawerToggle

    fun setupDrawer() {
        val activity = this as ViolinActivity

        (this as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (this as AppCompatActivity).supportActionBar!!.setHomeButtonEnabled(true)

        val root = activity.rootView as ViewGroup
        val child = root.getChildAt(0)

        // wraps the existing content in a DrawerLayout when the layout has none
        if (child !is DrawerLayout) {
            root.removeView(child)
            drawerLayout = DrawerLayout(this as Context)
            root.addView(drawerLayout)

            // The drawer takes the child's old layout params so it fills the same slot, while the
            // child fills the drawer.
            drawerLayout.layoutParams = child.layoutParams
            child.layoutParams = DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT)

            drawerLayout.addView(child)

            val navigation = activity.inflateView(R.layout.navigation, drawerLayout, false)
            // The navigation view goes in as the second child, so it is the sliding panel over the
            // content.
            drawerLayout.addView(navigation)
        }

        drawerToggle =
            ActionBarDrawerToggle(
                this as Activity, drawerLayout, R.string.drawer_open,
                R.string.drawer_close
            )

        drawerLayout.addDrawerListener(drawerToggle)
        // Matches the toolbar indicator to the drawer's current open or closed state.
        drawerToggle.syncState()
    }

    fun navigateTo(transport: Navigation) {
        drawerLayout.closeDrawers()
        (this as ViolinActivity).openActivity(transport.target)

        // Every target except AccountActivity opens without a transition animation.
        if (transport.target != AccountActivity::class.java) {
            (this as Activity).overridePendingTransition(0, 0)
        }

        // The current screen closes after navigating unless it is DiscoveryActivity, which stays
        // on the back stack.
        if (this !is DiscoveryActivity) {
            (this as Activity).finish()
        }
    }

    fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returns true only when the toggle handled the tap.
        return drawerToggle.onOptionsItemSelected(item)
    }
}
