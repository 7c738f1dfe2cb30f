/*
 * Checks the address list and the new-address form: a saved address must appear when the list is
 * opened again, and the form must refuse an empty zone. openList builds the list screen directly
 * and polls until the backend's addresses arrive. openNew taps the add button and builds the form
 * from the intent the list started. The tests fill the form by writing straight into its fields.
 */
package com.dralania.mokeng.module.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralania.mokeng.R
import com.dralania.mokeng.module.mine.adapter.MineAddressAdapter
import com.dralania.mokeng.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Managing my addresses: the list, a new address saved and listed again, and the empty-field check. */
@RunWith(RobolectricTestRunner::class)
class ManageAddressesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    private fun openList(): MineAddressActivity {
        val list = Robolectric.buildActivity(MineAddressActivity::class.java).setup().get()
        // Polls in 100 ms steps for up to 3 s until the adapter has data; if none arrives it
        // returns anyway, and the test then sees an empty list.
        val end = System.currentTimeMillis() + 3000
        while (listed(list).isEmpty() && System.currentTimeMillis() < end) TestSupport.idle(100)
        return list
    }

    /** The receivers the list shows. */
    private fun listed(list: MineAddressActivity): List<String?> =
        (list.findViewById<RecyclerView>(R.id.address_recycler).adapter as MineAddressAdapter).data.map { it.reciver }

    private fun openNew(list: MineAddressActivity): MineAddressNewActivity {
        list.findViewById<View>(R.id.address_new).performClick()
        // The add button only records the start, so the form is built here from that intent.
        val intent = shadowOf(list).nextStartedActivity
        val form = Robolectric.buildActivity(MineAddressNewActivity::class.java, intent).setup().get()
        TestSupport.idle(300) // taps are apart in time (ButterKnife ignores a tap right after another)
        return form
    }

    @Test
    fun aSavedAddressIsListedWhenTheListIsReopened() {
        val list = openList()
        val before = listed(list).size
        val form = openNew(list)
        form.findViewById<EditText>(R.id.address_new_name).setText("王五")
        form.findViewById<EditText>(R.id.address_new_phone).setText("13900000003")
        // The zone is a TextView, so the test sets its text directly.
        form.findViewById<TextView>(R.id.address_new_zone).text = "广东省 深圳市 南山区"
        form.findViewById<EditText>(R.id.address_new_detail).setText("科技园 3 号")
        form.findViewById<View>(R.id.address_new_save).performClick()
        TestSupport.idle(800)
        // Finishing and reopening makes the list fetch again, so the new address has to come back
        // from the backend rather than from the old screen's data.
        list.finish()
        val again = listed(openList())
        // Compared with the count before saving, so the test does not depend on how many addresses
        // the backend starts with.
        assertTrue(again.size > before)
        assertTrue(again.contains("王五"))
    }

    @Test
    fun anEmptyZoneIsRefused() {
        val form = openNew(openList())
        form.findViewById<EditText>(R.id.address_new_name).setText("王五")
        form.findViewById<EditText>(R.id.address_new_phone).setText("13900000003")
        // Name and phone are filled but the zone is left empty; the form refuses the save and
        // stays open.
        form.findViewById<View>(R.id.address_new_save).performClick()
        assertEquals(form.getString(R.string.fill_in_receiver_zone), ShadowToast.getTextOfLatestToast())
        assertTrue(!form.isFinishing)
    }
}
