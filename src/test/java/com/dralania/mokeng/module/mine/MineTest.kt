/*
 * Drives the 我的 tab under Robolectric: each test opens a fresh home screen, logs in, switches to
 * 我的, taps one tile and checks the screen it starts. TestSupport.startServer runs once for the
 * class, and registerRoutes runs again before every test. Most screens are opened through
 * TestSupport.open. The nickname screen is different: it is started for a result, so the test
 * builds it by hand from the captured intent and hands its result back through the shadow, because
 * Robolectric does not pass results between activities on its own.
 */
package com.dralania.mokeng.module.mine

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.home.MainActivity
import com.dralania.mokeng.app.data.entity.UserInfo
import com.jess.arms.utils.DataHelper
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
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

/** What a logged-in user does in 我的, each started from its tile. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Home on the 我的 tab, logged in. */
    private fun openMine(): MainActivity {
        // The order is home screen, then log-in, then the tab, so 我的 is shown for a logged-in
        // user; the 500 ms idle lets it settle before a tile is tapped.
        val main = TestSupport.openHome()
        TestSupport.logIn()
        TestSupport.click(main.window.decorView, "我的")
        TestSupport.idle(500)
        return main
    }

    /** Taps the tile [id] of 我的 and opens the screen it starts. */
    private fun <T : Activity> openTile(id: Int, screen: Class<T>): T {
        // Each call builds a fresh home screen and logs in again, so a tile is always tapped on a
        // new 我的.
        openMine().findViewById<View>(id).performClick()
        return TestSupport.open(screen)
    }

    /**
     * Returns the nickname screen together with the intent that started it, because handing its
     * result back to the profile screen needs that same intent.
     */
    private fun openNickname(edit: MineEditActivity): Pair<MineEditNiceNameActivity, android.content.Intent> {
        edit.findViewById<View>(R.id.user_name).performClick()
        TestSupport.idle(800)
        // The name row must start the nickname screen for a result with request code 6005, and the
        // screen is then built from exactly that intent.
        val started = shadowOf(edit).nextStartedActivityForResult
        assertEquals(6005, started.requestCode)
        return Robolectric.buildActivity(MineEditNiceNameActivity::class.java, started.intent).setup().get() to started.intent
    }

    @Test
    fun editMyProfile() {
        val edit = openTile(R.id.mine_information, MineEditActivity::class.java)
        assertEquals("墨坑玩家", edit.findViewById<TextView>(R.id.user_name).text.toString())
        val (nick, intent) = openNickname(edit)
        // a rename costs coins, and goes through once confirmed
        assertEquals("修改昵称需花费19.00模币", nick.findViewById<TextView>(R.id.edit_tips).text.toString())
        nick.findViewById<EditText>(R.id.edit_edit).setText("新的昵称")
        nick.findViewById<View>(R.id.header_right).performClick()
        TestSupport.click(TestSupport.dialog(), "确定")
        // The nickname screen's result is not delivered automatically here, so its result code and
        // data are passed to the profile screen by hand before the name is read again.
        shadowOf(edit).receiveResult(intent, shadowOf(nick).resultCode, shadowOf(nick).resultIntent)
        TestSupport.idle(800)
        assertEquals("新的昵称", edit.findViewById<TextView>(R.id.user_name).text.toString())
    }

    @Test
    fun anUnchangedOrEmptyNicknameIsRefused() {
        val (nick, _) = openNickname(openTile(R.id.mine_information, MineEditActivity::class.java))
        // Saving with the name untouched gives the not-changed toast. Two spaces then give the
        // nothing-input toast, so a blank name counts as empty rather than as a new name.
        nick.findViewById<View>(R.id.header_right).performClick()
        assertEquals(nick.getString(R.string.nickname_not_changed), ShadowToast.getTextOfLatestToast())
        nick.findViewById<EditText>(R.id.edit_edit).setText("  ")
        nick.findViewById<View>(R.id.header_right).performClick()
        assertEquals(nick.getString(R.string.nothing_input), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewAvatarIsUploadedAndSaved() {
        val edit = openTile(R.id.mine_information, MineEditActivity::class.java)
        // The tap has to come first, because the listener called below belongs to the picker that
        // this tap opens.
        edit.findViewById<View>(R.id.user_avatar).performClick()
        TestSupport.idle(300)
        // the picture the user picks and crops in the picker
        val picked = java.io.File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Path and crop path both point at the same three-byte temp file, typed as PNG, as if it
        // came back from the picker.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            path = picked.path
            cutPath = picked.path
            mimeType = "image/png"
        }))
        // After 2000 ms, the UserInfo saved under SP_UserInfo must hold an avatar with the
        // expected prefix; the avatar itself is the assertion message, so a failure shows what was
        // saved.
        TestSupport.idle(2000)
        val avatar = (DataHelper.getDeviceData(edit, "SP_UserInfo") as UserInfo).avatar
        assertTrue(avatar, avatar.startsWith("https://avatar-bucket.example/image/avatar"))
    }

    @Test
    fun wantedItemsAreListedAndUnwanted() {
        val wanted = openTile(R.id.shoucang, MineWantActivity::class.java)
        TestSupport.idle(800)
        val list = wanted.findViewById<RecyclerView>(R.id.recyclerView)
        // texts returns each row's name, price and wanted count in order, so six entries mean two
        // rows, and index 5 is the second row's count.
        assertEquals(listOf("初音未来 手办", "19.00", "1人想要", "高达 RX-78-2", "29.00", "1人想要"), TestSupport.texts(list))
        // Unwanting the second row, at adapter position 1, must drop its count from 1 to 0.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.history_item_like).performClick()
        TestSupport.idle(800)
        assertEquals("0人想要", TestSupport.texts(list)[5])
    }
}
