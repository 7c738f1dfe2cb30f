/*
 * Exercises the proto list screen under Robolectric. openList reaches it from the home screen
 * through PageUtils.jumpRouter with jump type 12, tab "1" and title 手办, and feed reads every text
 * in its recycler. Sorting goes through the sort popup, which is reached by reflection. Filtering
 * goes through filter, which opens the sheet, lets a lambda choose, applies the choice and idles
 * while the list reloads. Later checks count only texts that contain a space, as both fixture
 * proto names do, so prices and labels in the rows do not interfere.
 */
package com.dralania.mokeng.module.newversion

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.TestSupport.dialog
import com.dralania.mokeng.app.utils.PageUtils
import com.dralania.mokeng.module.newversion.dialog.FilterDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import razerdp.basepopup.BasePopupWindow

/** Browsing proto lists: the protos of a tab, sorted and filtered by attribute and price. */
@RunWith(RobolectricTestRunner::class)
class ProtoListTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Runs before every test, so each test sees the same set-up.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /**
     * Every text under the list, in view order; the sort check compares positions in this list.
     */
    private fun feed(list: ProtoListActivity) = TestSupport.texts(list.findViewById(R.id.recyclerView))

    /** The list's sort popup, shown or not. */
    private fun sortPopup(list: ProtoListActivity) =
        list.javaClass.getDeclaredMethod("getMPopupSort").apply { isAccessible = true }.invoke(list) as BasePopupWindow

    /** Opens the filter sheet, lets [choose] pick in it and applies it with [button]. */
    private fun filter(list: ProtoListActivity, button: Int, choose: (View) -> Unit = {}) {
        list.findViewById<View>(R.id.proto_list_condition_layout).performClick()
        // Idling 800 ms lets the sheet appear before choose reads it, and the second idle after
        // applying lets the list reload with the new condition.
        TestSupport.idle(800)
        choose(dialog())
        dialog().findViewById<View>(button).performClick()
        TestSupport.idle(800)
    }

    /** From a home banner or icon of a tab (jump type 12) to the tab's proto list. */
    private fun openList(): ProtoListActivity {
        val main = TestSupport.openHome()
        // The title passed here becomes the list's header, which the first test checks.
        PageUtils.jumpRouter(main, 12, "1", "手办")
        return TestSupport.open(ProtoListActivity::class.java)
    }

    @Test
    fun browseProtoLists() {
        val list = openList()
        assertEquals("手办", list.findViewById<TextView>(R.id.header_title).text.toString())
        assertTrue(feed(list).containsAll(listOf("初音未来 手办", "高达 RX-78-2")))
        // sorted by price, dearest first
        list.findViewById<View>(R.id.proto_list_sort_layout).performClick()
        TestSupport.idle(300)
        val label = list.getString(R.string.price_from_high_to_low)
        // The label may sit on a TextView that is not clickable, so the loop climbs to the first
        // clickable ancestor and clicks that.
        var item = TestSupport.find(sortPopup(list).contentView) { it is TextView && it.text.toString() == label }!!
        while (!item.isClickable) item = item.parent as View
        item.performClick()
        TestSupport.idle(800)
        assertEquals(list.getString(R.string.price_from_high_to_low), list.findViewById<TextView>(R.id.proto_list_sort_text).text.toString())
        // Dearest first puts 高达 RX-78-2 above 初音未来 手办 in the feed.
        assertTrue(feed(list).indexOf("高达 RX-78-2") < feed(list).indexOf("初音未来 手办"))
        // an attribute, then reset
        filter(list, R.id.main_condition_submit) { TestSupport.click(it, "name 1") }
        // Choosing the attribute "name 1" leaves only 初音未来 手办 among the texts with a space.
        assertEquals(listOf("初音未来 手办"), feed(list).filter { it.contains(" ") })
        filter(list, R.id.main_condition_reset)
        assertTrue(feed(list).containsAll(listOf("初音未来 手办", "高达 RX-78-2")))
        // a low price only: from 300 up
        filter(list, R.id.main_condition_submit) { it.findViewById<EditText>(R.id.filter_price_edit_low).setText("300") }
        // A low bound of 300 keeps only 高达 RX-78-2, which is proto 2, as the KEY_ID check below
        // confirms.
        assertEquals(listOf("高达 RX-78-2"), feed(list).filter { it.contains(" ") })
        // tap a proto: its page
        val row = list.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        val proto = TestSupport.nextStarted()!!
        assertEquals(ProductActivity::class.java.name, proto.component!!.className)
        assertEquals("2", proto.getStringExtra("KEY_ID"))
    }

    @Test
    fun browseProtoListsKeepsTheFilterShown() {
        val list = openList()
        // Only the low bound is typed; the high field is left untouched.
        filter(list, R.id.main_condition_submit) { it.findViewById<EditText>(R.id.filter_price_edit_low).setText("300") }
        // the missing high bound went as 0, and the sheet opens again with what was chosen
        list.findViewById<View>(R.id.proto_list_condition_layout).performClick()
        TestSupport.idle(800)
        assertEquals("300", dialog().findViewById<EditText>(R.id.filter_price_edit_low).text.toString())
        assertEquals("0", dialog().findViewById<EditText>(R.id.filter_price_edit_high).text.toString())
    }

    @Test
    fun browseProtoListsNeedsATabOrIp() {
        // An intent with no extras at all carries neither a tab nor an ip.
        val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), ProtoListActivity::class.java.name)
        val list = Robolectric.buildActivity(ProtoListActivity::class.java, intent).setup().get()
        assertEquals(list.getString(R.string.params_error), ShadowToast.getTextOfLatestToast())
        // After the params_error toast the screen finishes itself.
        assertTrue(list.isFinishing)
        // the filter sheet of no tab closes at once
        val shown = openList()
        ShadowToast.reset()
        // The sheet gets a blank first argument and two nulls; ShadowToast was reset just above,
        // so only this sheet's toast can match.
        FilterDialog.newInstance(" ", null, null).show(shown.supportFragmentManager, "Filter")
        TestSupport.idle(300)
        assertEquals(shown.getString(R.string.no_useful_info), ShadowToast.getTextOfLatestToast())
    }
}
