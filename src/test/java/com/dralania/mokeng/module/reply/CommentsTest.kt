/*
 * Drives the reply screens of the app end to end under Robolectric, against a server started once
 * for the class and routes registered again before each test. Each test gets in through
 * openProduct or openList, which open home, log in and open product 1's detail. From there it
 * moves between screens by clicking views and taking the activity each click started with
 * TestSupport.open, waiting with TestSupport.idle before it asserts. Rows are found by content in
 * the ReplyAdapter's data and scrolled into view before their holder is read. Two tests reach into
 * the backend data through TestSupport.backend, one to seed a reply before the screens load and
 * others to read stored replies afterwards.
 */
package com.dralania.mokeng.module.reply

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.product.ProductDetailActivity
import com.dralania.mokeng.module.reply.adapter.ReplyAdapter
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reading and posting comments: a product's replies, all of them, one with its answers, a new one. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    /**
     * Runs before every test, so each test starts with the routes registered afresh.
     */
    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** Logged in, on product 1's detail; nothing in the app starts the detail, so it is opened by its class. */
    private fun openProduct(): ProductDetailActivity {
        // The order matters: home is opened first, then the login, and the detail only after, so
        // the detail is opened as a logged-in user.
        TestSupport.openHome()
        TestSupport.logIn()
        return TestSupport.productDetail("1")
    }

    /** The list of all replies, opened from the detail's reply part. */
    private fun openList(): ReplyListActivity {
        val detail = openProduct()
        // Clicks the view labelled 查看全部 inside the detail's reply list; the list screen is then
        // taken as the activity this click started.
        TestSupport.click(detail.findViewById(R.id.product_detail_reply_recycler), "查看全部")
        return TestSupport.open(ReplyListActivity::class.java)
    }

    private fun rows(list: RecyclerView) = TestSupport.texts(list)

    /** The row of the reply reading [content], scrolled into view. */
    private fun row(list: RecyclerView, content: String): View {
        // Precondition: some reply in the adapter's data has exactly this content; otherwise
        // indexOfFirst yields -1 and the !! below throws.
        val at = (list.adapter as ReplyAdapter).data.indexOfFirst { it.content == content }
        list.scrollToPosition(at)
        // The wait lets the scroll lay the row out, because findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        TestSupport.idle(100)
        return list.findViewHolderForAdapterPosition(at)!!.itemView
    }

    @Test
    fun readAndPostComments() {
        val detail = openProduct()
        val part = detail.findViewById<RecyclerView>(R.id.product_detail_reply_recycler)
        // containsAll ignores order and extra rows. The shown texts are passed as the message, so
        // a failure lists what was on screen.
        assertTrue(rows(part).toString(), rows(part).containsAll(listOf("userName 1", "content 1", "content 2", "查看全部")))

        TestSupport.click(part, "查看全部")
        val list = TestSupport.open(ReplyListActivity::class.java)
        val replies = list.findViewById<RecyclerView>(R.id.reply_recycler)
        // Each content is looked for in its own row, reached through row, not just anywhere in the
        // list.
        for (c in listOf("content 1", "content 2")) assertTrue(TestSupport.texts(row(replies, c)).contains(c))

        // one reply with its answers; a level-1 answer typed and sent
        row(replies, "content 2").performClick()
        val one = TestSupport.open(ReplyDetailActivity::class.java)
        assertEquals("content 2", one.findViewById<android.widget.TextView>(R.id.reply_detail_content).text.toString())
        val send = one.findViewById<EditText>(R.id.reply_bottom_send)
        // Sending goes through the editor's IME send action, as the keyboard's send key would,
        // rather than a button.
        send.setText("同求链接")
        send.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // The wait covers the post and the reload of the answers before they are read.
        TestSupport.idle(1500)
        val children = one.findViewById<RecyclerView>(R.id.reply_detail_children_recycler)
        assertTrue(rows(children).toString(), rows(children).contains("同求链接"))
        assertEquals("回复 2", one.findViewById<android.widget.TextView>(R.id.reply_detail_count).text.toString())
        // a level-2 answer: tapping an answer addresses its poster
        row(children, "同求链接").performClick()
        // The answer tapped was posted by the user who is logged in, so the prefilled text must
        // address that account's name after the 回复：@ prefix.
        assertTrue(send.text.toString(), send.text.toString().startsWith("回复：@墨坑玩家"))
        // append keeps the prefix, so the text sent is the prefix followed by 我也是; the check below
        // therefore matches with endsWith.
        send.text.append("我也是")
        send.onEditorAction(EditorInfo.IME_ACTION_SEND)
        TestSupport.idle(1500)
        assertTrue(rows(children).toString(), rows(children).any { it.endsWith("我也是") })

        // a new comment from the list
        list.findViewById<View>(R.id.reply_new).performClick()
        val new = TestSupport.open(ReplyNewActivity::class.java)
        new.findViewById<EditText>(R.id.reply_new_content).setText("做工很精致")
        // header_corner posts the comment. After the wait, the screen must be finishing and the
        // new comment must have reached the list still open below.
        new.findViewById<View>(R.id.header_corner).performClick()
        TestSupport.idle(1500)
        assertTrue(new.isFinishing)
        // The comment is checked twice: in the adapter's data, which shows the list reloaded, and
        // in a bound row, which shows it is displayed.
        assertTrue((replies.adapter as ReplyAdapter).data.any { it.content == "做工很精致" })
        assertTrue(TestSupport.texts(row(replies, "做工很精致")).contains("做工很精致"))
    }

    @Test
    fun likeAndDeleteMyComment() {
        // a comment of mine, on the thread of product 1's proto
        TestSupport.backend { d ->
            (d["Reply"] as MutableList).add(0, HashMap(d["Reply"]!![0]).apply { put("id", "900"); put("content", "我的评论"); put("targetId", "1") })
        }
        val list = openList()
        val replies = list.findViewById<RecyclerView>(R.id.reply_recycler)
        // only my own comment can be deleted
        assertTrue(row(replies, "我的评论").findViewById<View>(R.id.reply_detail_item_delete).isShown)
        assertFalse(row(replies, "content 2").findViewById<View>(R.id.reply_detail_item_delete).isShown)
        // A tap on the praise area of a reply that is not the user's; after the wait the count is
        // read again from a freshly fetched row.
        row(replies, "content 2").findViewById<View>(R.id.reply_detail_item_praise_layout).performClick()
        TestSupport.idle(800)
        // A lambda, so each call looks the row up again rather than keeping a view that the list
        // may have recycled.
        val count = { row(replies, "content 2").findViewById<android.widget.TextView>(R.id.reply_detail_item_praise_count).text.toString() }
        assertEquals("2", count())
        row(replies, "我的评论").findViewById<View>(R.id.reply_detail_item_delete).performClick()
        // The delete button opens a confirm dialog. The latest dialog Robolectric recorded is
        // taken, and its window's views are searched for the text.
        val confirm = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(TestSupport.texts(confirm).contains("删除后不可恢复，确认删除该评论吗？"))
        TestSupport.click(confirm, "确定")
        TestSupport.idle(800)
        assertFalse((replies.adapter as ReplyAdapter).data.any { it.content == "我的评论" })
        // kept starts as true, so the assertion also fails if the backend block never runs.
        var kept = true
        // Reads the stored replies after the delete: no entry with id 900 may remain, so the
        // delete reached the server and not only the list.
        TestSupport.backend { d -> kept = d["Reply"]!!.any { it["id"] == "900" } }
        assertFalse(kept)
    }

    @Test
    fun replyWithAPicture() {
        val list = openList()
        row(list.findViewById(R.id.reply_recycler), "content 2").performClick()
        val one = TestSupport.open(ReplyDetailActivity::class.java)
        one.findViewById<EditText>(R.id.reply_bottom_send).setText("实物图")
        // The image button opens the picker. The test then answers the picker itself through
        // PictureSelectionConfig.listener instead of a user making a choice.
        one.findViewById<View>(R.id.reply_bottom_image).performClick()
        TestSupport.idle(300)
        // A real temporary file with a .png name and the image/png mime type is handed over, so
        // the upload has a file to read.
        val picked = java.io.File.createTempFile("reply", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            path = picked.path
            mimeType = "image/png"
        }))
        // After a picture is picked, the new-comment screen opens with the text typed in the
        // detail already filled in.
        val new = TestSupport.open(ReplyNewActivity::class.java)
        assertEquals("实物图", new.findViewById<EditText>(R.id.reply_new_content).text.toString())
        new.findViewById<View>(R.id.header_corner).performClick()
        // The longer wait covers the picture upload followed by the post.
        TestSupport.idle(3000)
        assertTrue(new.isFinishing)
        // the answer carries the uploaded picture
        var pics: Any? = null
        TestSupport.backend { d -> pics = d["Reply"]!!.first { it["content"] == "实物图" }["picUrls"] }
        // picUrls is read from the stored reply; its string form begins with [ because it is a
        // list, and its first URL must lie under the bucket's image/reply path.
        assertTrue(pics.toString(), pics.toString().startsWith("[https://media-bucket.example/image/reply"))
    }

    @Test
    fun anEmptyCommentOrAListWithoutProductIsRefused() {
        val list = openList()
        list.findViewById<View>(R.id.reply_new).performClick()
        val new = TestSupport.open(ReplyNewActivity::class.java)
        // Toasts are cleared so that the check reads only the toast of this submit.
        ShadowToast.reset()
        // Three spaces count as empty: the toast asks for content and the screen stays open.
        new.findViewById<EditText>(R.id.reply_new_content).setText("   ")
        new.findViewById<View>(R.id.header_corner).performClick()
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        assertFalse(new.isFinishing)

        // The intent names ReplyListActivity but carries no extras. Only create() is run, and that
        // alone must show 参数错误 and finish the screen.
        val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), ReplyListActivity::class.java.name)
        val none = Robolectric.buildActivity(ReplyListActivity::class.java, intent).create().get()
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast())
        assertTrue(none.isFinishing)
    }
}
