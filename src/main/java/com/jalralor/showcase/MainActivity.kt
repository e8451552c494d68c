/*
 * Stores the launch's show and user keys, then downloads that show's database behind a progress
 * view, downloading it again when the install comes from a retired version or holds an old show
 * database. A failed download only shows its error as a toast. A successful one records the
 * running version code, builds the bottom bar, lists the notifications and starts a background
 * sync. All three of these read the database the download leaves in place, so they run only in the
 * completion callback.
 */
package com.jalralor.showcase

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalralor.showcase.dbdownload.DbDownloadUtils
import com.jalralor.showcase.dbdownload.DownloadShowDbAsyncTask
import com.jalralor.showcase.dbdownload.MultiSync2AsyncTask
import com.jalralor.showcase.events.Event
import com.jalralor.showcase.persistent.KeyKeeper
import com.jalralor.showcase.persistent.Theme
import com.jalralor.showcase.ui1.notification.NotificationCenterDataBroker
import com.jalralor.showcase.ui1.notification.V6NotificationAdapter
import com.jalralor.showcase.utils.BottomNavIconUtils
import com.jalralor.showcase.utils.isOldShowDb
import com.jalralor.showcase.utils.isUpdatedFromRetiredVersion
import com.jalralor.showcase.utils.setInstalledVersion
import java.util.Stack

/**
 * Opens the show of the SHOW_KEY extra: its database, then the bottom bar, the notifications and a
 * background sync.
 */
class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Replaced by the map the bar builder returns once the download succeeds; the bar test shows
     * one entry per menu item.
     */
    var fragmentStacks = HashMap<String, Stack<Fragment>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val showKey = intent.getStringExtra(SHOW_KEY)
        // The keys are committed before the download because the show folder, the public URL and
        // the sync code read the show key back from KeyKeeper; without a USER_KEY extra the stored
        // user is kept.
        DbDownloadUtils.resetApplicationKey(this, showKey, intent.getStringExtra(USER_KEY) ?: KeyKeeper.getInstance(this).userKey)
        val progress = findViewById<View>(R.id.progress)!!
        val reDownload = isUpdatedFromRetiredVersion() || isOldShowDb()
        DownloadShowDbAsyncTask(this, Event(showKey), reDownload, { progress.visibility = View.VISIBLE }) { response ->
            progress.visibility = View.GONE
            if (response.errorMessage != null) {
                Toast.makeText(this, response.errorMessage, Toast.LENGTH_LONG).show()
            } else {
                // Recorded only on success, so a failed start leaves the stored version as it was.
                setInstalledVersion(BuildConfig.VERSION_CODE)
                with(BottomNavIconUtils) {
                    fragmentStacks = findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
                        .buildBottomNavigationItems(this@MainActivity, Theme(this@MainActivity), this@MainActivity)
                }
                val broker = NotificationCenterDataBroker(this)
                val adapter = V6NotificationAdapter(this, broker)
                findViewById<RecyclerView>(R.id.notifications)!!.let {
                    it.layoutManager = LinearLayoutManager(this)
                    it.adapter = adapter
                }
                adapter.updateData(broker.notificationList)
                // The sync starts only after the show database is in place, since it copies
                // changed rows into it.
                MultiSync2AsyncTask(this).execute()
            }
        }.execute()
    }

    /**
     * Returning true lets the bar show every tapped item as selected; nothing else happens here.
     */
    override fun onNavigationItemSelected(item: MenuItem) = true

    companion object {
        const val SHOW_KEY = "SHOW_KEY"
        const val USER_KEY = "USER_KEY"
    }
}
