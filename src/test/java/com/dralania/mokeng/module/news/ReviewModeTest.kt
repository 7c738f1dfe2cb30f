/*
 * Drives the home screen in review mode, opened with TestSupport.openHome(1): its first tab is a
 * news feed and its 工作室 tab lists studios by category. Tests tap rows and check what comes next.
 * The news detail and the photo browser are read from the next started intent, while a studio card
 * is read from the latest dialog. Likes are checked on the open feed and then on a feed opened
 * again. The server is started once per class, and routes are registered again before every test.
 */
package com.dralania.mokeng.module.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dralania.mokeng.R
import com.dralania.mokeng.TestSupport
import com.dralania.mokeng.module.news.adapter.MallNewsAdapter
import com.dralania.mokeng.widget.photobrowser.PhotoBrowserActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The review mode's tabs: read news (行业资讯) and browse studios (工作室). */
@RunWith(RobolectricTestRunner::class)
class ReviewModeTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = TestSupport.startServer()
    }

    @Before
    fun setUp() = TestSupport.registerRoutes()

    /** The news row [position] of the review home's first tab. */
    private fun newsItem(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun readNews() {
        val main = TestSupport.openHome(1)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("content 1", "content 2"), (list.adapter as MallNewsAdapter).data.map { it.content })
        newsItem(list, 0).performClick()
        // The tap only starts an intent, so the detail screen is built and set up by hand from
        // that intent.
        val next = TestSupport.nextStarted()!!
        assertEquals(NewsDetailActivity::class.java.name, next.component!!.className)
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, next).setup().get()
        TestSupport.idle(500)
        assertEquals("content 1", detail.findViewById<TextView>(R.id.news_detail_content).text.toString())
        assertEquals("userName 1", detail.findViewById<TextView>(R.id.interaction_name).text.toString())
        // the video first, then the two pictures; a tap on a picture opens the photo browser at it
        val pager = TestSupport.find(detail.findViewById<Banner>(R.id.news_detail_banner)) { it is ViewPager } as ViewPager
        // The three banner items account for 3 of the pager's pages, and the assertion expects 2
        // more beyond them, giving 5.
        assertEquals(3 + 2, pager.adapter!!.count)
        pager.setCurrentItem(2, false)
        TestSupport.idle(300)
        // ViewPager keeps neighbouring pages as children too, in no set order, so the page on show
        // is taken as the ImageView whose left edge sits at the current scroll offset.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is ImageView && it.left == pager.scrollX }
        page.performClick()
        val photos = TestSupport.nextStarted()!!
        assertEquals(PhotoBrowserActivity::class.java.name, photos.component!!.className)
        // Pager page 2 is the first picture, and the browser's position extra must be 0, so it
        // counts pictures only and not the video.
        assertEquals(0, photos.getIntExtra("position", -1))
    }

    @Test
    fun aLikeCountsOnceAndTogglesBack() {
        val main = TestSupport.openHome(1)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads the first row's praise text again on each call, so every check sees the row as it
        // is now.
        val praise = { newsItem(list, 0).findViewById<TextView>(R.id.mall_news_item_praise).text.toString() }
        newsItem(list, 0).findViewById<View>(R.id.mall_news_item_praise_layout).performClick()
        TestSupport.idle(800)
        assertEquals("2", praise())
        // the server keeps the like: the feed opened again shows it
        val again = TestSupport.openHome(1).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("2", newsItem(again, 0).findViewById<TextView>(R.id.mall_news_item_praise).text.toString())
        // The un-like taps the first feed's row again, not the reopened one, and brings the count
        // back from 2 to 1.
        newsItem(list, 0).findViewById<View>(R.id.mall_news_item_praise_layout).performClick()
        TestSupport.idle(800)
        assertEquals("1", praise())
    }

    @Test
    fun browseStudios() {
        val main = TestSupport.openHome(1)
        TestSupport.click(main.window.decorView, "工作室")
        TestSupport.idle(800)
        val studios = main.findViewById<RecyclerView>(R.id.mall_studio_detail_recycler)
        // Re-reads the studio list on each call, so the same lambda checks the list before and
        // after the category switch.
        val names = { TestSupport.texts(studios) }
        // the first category is chosen and shows its studios; another category shows its own
        assertEquals(listOf("title 1", "title 2"), names())
        // The category is clicked by its text inside the category list.
        TestSupport.click(main.findViewById(R.id.mall_studio_type_recycler), "name 2")
        TestSupport.idle(800)
        assertEquals(listOf("title 3"), names())
        studios.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestSupport.idle(300)
        // The studio card is a dialog rather than a new screen, so it is read from the latest
        // dialog's window.
        val card = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("title 3", card.findViewById<TextView>(R.id.info_name).text.toString())
        assertEquals("intro 3", card.findViewById<TextView>(R.id.info_desc).text.toString())
    }
}
