/*
 * Builds a themed bottom navigation menu from the show database and loads each entry's icon with
 * Glide in the background. buildBottomNavigationItems reads the bottom menu query into HomeItem
 * objects. It adds synthetic entries when a home entry or an events entry is missing. It then
 * clears the view's menu and adds one item per entry with a default icon, which is replaced once
 * the remote bitmap arrives. The color helpers turn a Theme into checked and unchecked colors for
 * icons and text, plus the bar background color, and the caller gets back one empty fragment stack
 * per menu position.
 */
package com.jalralor.showcase.utils

import android.content.Context
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Menu
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalralor.showcase.R
import com.jalralor.showcase.constant.Defines
import com.jalralor.showcase.db.DatabaseHelper
import com.jalralor.showcase.obj.HomeItem
import com.jalralor.showcase.persistent.Folder
import com.jalralor.showcase.persistent.Theme
import com.jalralor.showcase.querylibrary.QueryLibrary
import com.jalralor.showcase.webservices.type.ImageWebservices
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Stack
import java.util.UUID

class BottomNavIconUtils {

    companion object {
        /**
         * Sentinel drawable ID: getDrawable maps it to the default menu icon, and onLoadFailed
         * leaves the icon alone when an item's drawable equals it.
         */
        private const val DRAWABLE_NOT_EXIST = -1

        /**
         * Returns the default menu icon for the sentinel and the requested resource otherwise; a
         * null context throws at the !! operator.
         */
        @JvmStatic
        fun getDrawable(context: Context?, drawableID: Int): Drawable? {
            val drawable: Drawable?
            if (drawableID == DRAWABLE_NOT_EXIST) {
                drawable =
                    ContextCompat.getDrawable(context!!, R.drawable.default_menu_icon)
            } else {
                drawable = ContextCompat.getDrawable(context!!, drawableID)
            }
            return drawable
        }

        @JvmStatic
        fun getIconsColorStatesFrom(theme: Theme): ColorStateList {
            // ColorStateList uses the first state set that matches, so a checked item fails the
            // negated first set and gets the select color, while any unchecked item gets the
            // unselect color.
            val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            val colors = intArrayOf(theme.navDrawerButtonUnSelectColor, theme.navDrawerButtonSelectColor)
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun getTextColorStatesFrom(theme: Theme): ColorStateList {
            // Uses the same state mapping and colors as the icon tint, so labels and icons change
            // color together.
            val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            val colors = intArrayOf(theme.navDrawerButtonUnSelectColor, theme.navDrawerButtonSelectColor)
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun getBottomBarColorFrom(theme: Theme): Int {
            return theme.themeColorBottom
        }

        /**
         * Extension on BottomNavigationView, so menu, itemIconTintList and the setters below act
         * on the receiver view.
         */
        @JvmStatic
        fun BottomNavigationView.buildBottomNavigationItems(context: Context, theme: Theme, navigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener): HashMap<String, Stack<Fragment>> {
            var itemCount = 0
            // These flags record whether the query already returned net codes 73 and 71, which
            // decides which synthetic entries are added later.
            var isHomeAvailable = false
            var isExhibitorsAvailable = false

            val bottomNavItems = mutableListOf<HomeItem>()

            var cursor: Cursor? = null
            try {
                // Each row of the bottom menu query becomes one HomeItem built from its title,
                // key_id, net_code and updated columns.
                cursor = DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.ShowDb.with(context).findBottomMenu(), null)
                if (cursor.count != 0 && cursor.moveToFirst()) {
                    do {
                        val itemTitle = cursor.getString(cursor.getColumnIndex("title"))
                        val itemKeyId = cursor.getString(cursor.getColumnIndex("key_id"))
                        val itemNetCode: Int = cursor.getInt(cursor.getColumnIndex("net_code"))

                        val lastUpdated = cursor.getString(cursor.getColumnIndexOrThrow("updated"))
                        Log.d("S",cursor.getString(cursor.getColumnIndex("display_order")) + "")

                        val formattedTime = Formatter.formatDateTime(lastUpdated, 12)
                        // The path joins the show folder, the net code and the formatted update
                        // time, for example net code 5 gives ".../m_icon5-<time>@2x.png". The loop
                        // below loads icons from the web service URL by key id, not from this
                        // path.
                        val iconLocation: String = Folder.getInstance(context).getCurrentShowFolder() + "/m_icon" + itemNetCode + "-" + formattedTime + "@2x.png"
                        val bottomNavItem = HomeItem()
                        bottomNavItem.keyId = itemKeyId
                        bottomNavItem.netCode = itemNetCode
                        bottomNavItem.iconLocation = iconLocation
                        bottomNavItem.title = itemTitle

                        bottomNavItems.add(bottomNavItem)
                        itemCount++

                        if (itemNetCode == 71) {
                            isExhibitorsAvailable = true
                        } else if (itemNetCode == 73) {
                            isHomeAvailable = true
                        }

                    } while (cursor.moveToNext())
                }
                cursor.close()

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }

            // Existing items are removed, so calling this again rebuilds the menu instead of
            // appending to it.
            menu.clear()

            val stackMap = HashMap<String, Stack<Fragment>>()
            // A missing home entry (net code 73) is inserted at the front with a random key id, so
            // it takes menu position 1.
            if (!isHomeAvailable) {
                val item = HomeItem()
                item.keyId = UUID.randomUUID().toString()
                item.netCode = 73
                item.title = "Home"
                bottomNavItems.add(0,item)
                itemCount++
            }

            // a lone item gets planner and events entries added
            if (itemCount == 1) {
                // itemCount includes the inserted home item, so an empty query gives itemCount 1
                // and the menu becomes Home, My Planner, Events.
                val item = HomeItem()
                item.keyId = UUID.randomUUID().toString()
                item.netCode = 14
                item.title = "My Planner"
                bottomNavItems.add(item)
                

                val item2 = HomeItem()
                item2.keyId = UUID.randomUUID().toString()
                item2.netCode = 71
                item2.title = "Events"
                bottomNavItems.add(item2)
                isExhibitorsAvailable = true
            }

            // For non-client apps an events entry is appended unless net code 71 was already seen,
            // either from the query or from the single-item padding above.
            if(!Defines.isClientApps() && !isExhibitorsAvailable){
                val item = HomeItem()
                item.keyId = UUID.randomUUID().toString()
                item.netCode = 71
                item.title = "My Events"
                bottomNavItems.add(item)

            }

            itemIconTintList = getIconsColorStatesFrom(theme)
            // Net codes serve as menu item IDs, and the Glide callbacks look the item up again by
            // its net code; the order starts at 1 to match the stackMap keys.
            bottomNavItems.forEachIndexed { index, item ->
                menu.add(Menu.NONE, item.netCode, index + 1, item.title)
                    .setIcon(getDrawable(context, DRAWABLE_NOT_EXIST))

                val iconUrl = ImageWebservices.getInstance(context).getHomeMenuIconImageUrl(item.keyId)
                // Loading runs in the background, so the callbacks can fire after this method has
                // returned; until then the placeholder default icon is shown.
                Glide.with(context)
                    .asBitmap()
                    .load(iconUrl)
                    .placeholder(getDrawable(context, DRAWABLE_NOT_EXIST))
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val drawable: Drawable = BitmapDrawable(resources, resource)
                            menu.findItem(item.netCode).icon = drawable
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // A resource icon replaces the default only when the item carries a
                            // real drawable ID; otherwise the default icon stays.
                            val drawableId = item.drawable
                            if (drawableId != DRAWABLE_NOT_EXIST) {
                                val drawable = AppCompatResources.getDrawable(context, drawableId)
                                menu.findItem(item.netCode).icon = drawable
                            }
                        }

                        // Left empty, so the menu keeps whatever icon it last received.
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
                // One empty back stack per tab, keyed "1", "2" and so on in the same order as the
                // menu items.
                stackMap[(index + 1).toString()] = Stack()

            }

            itemTextColor = getTextColorStatesFrom(theme)
            setBackgroundColor(getBottomBarColorFrom(theme))
            // The listener is attached after the items exist, and the map is returned for the
            // caller to manage tab back stacks.
            setOnNavigationItemSelectedListener(navigationItemSelectedListener)
            return stackMap
        }

    }
}
