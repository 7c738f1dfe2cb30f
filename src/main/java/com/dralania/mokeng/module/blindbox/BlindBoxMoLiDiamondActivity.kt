/*
 * Shows a four-page pager of BlindBoxMoLiDiamondFragment pages with four tab buttons, and keeps
 * the pager and the tabs in step through mCurrent. A swipe sets mCurrent in onPageSelected, and a
 * tab tap sets it directly. Both paths then call updateUI, which highlights one tab and moves the
 * pager only when it is not already on that page. roleType is passed into every fragment when the
 * fragment is built, so the pages get whatever value roleType holds when initData runs.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.widget.FontTextView

@Route(path = "/PAGE/blindBox/deal/moli/diamond")
class BlindBoxMoLiDiamondActivity : MySupportActivity<IPresenter>() {

    @JvmField final var roleType = 1

    /**
     * Index of the selected page and tab, from 0 to 3, in the same order as the fragments list.
     */
    private var mCurrent: Int = 0

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.buy_activity_diamond
    }

    override fun initData(savedInstanceState: Bundle?) {
        val headerText = findViewById<FontTextView>(R.id.header_title)
        headerText.text = "选择兑换商品"
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        // With four pages, a limit of 4 keeps every page alive, so switching tabs does not
        // recreate fragments.
        viewPager.offscreenPageLimit = 4
        val fm = supportFragmentManager
        val fragments: MutableList<Fragment> = ArrayList()
        // List order must match the tab indices in updateUI: 0 is btn_all, 1 btn_a, 2 btn_s, 3
        // btn_sp. Only the first argument differs between pages.
        fragments.add(BlindBoxMoLiDiamondFragment.newInstance(0, roleType))
        fragments.add(BlindBoxMoLiDiamondFragment.newInstance(10, roleType))
        fragments.add(BlindBoxMoLiDiamondFragment.newInstance(5, roleType))
        fragments.add(BlindBoxMoLiDiamondFragment.newInstance(4, roleType))
        val adapter = SimplePagerAdapter(fm, fragments)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // This also fires when updateUI moves the pager after a tab tap. mCurrent already
                // equals position then, so the repeated updateUI skips the pager move and the
                // calls stop.
                mCurrent = position
                updateUI()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        findViewById<FontTextView>(R.id.btn_all).setOnClickListener {
            // Tapping the tab that is already selected does nothing.
            if (mCurrent != 0) {
                mCurrent = 0
                updateUI ()
            }
        }
        findViewById<FontTextView>(R.id.btn_a).setOnClickListener {
            if(mCurrent != 1) {
                mCurrent = 1
                updateUI()
            }
        }
        findViewById<FontTextView>(R.id.btn_s).setOnClickListener {
            if(mCurrent != 2) {
                mCurrent = 2
                updateUI()
            }
        }
        findViewById<FontTextView>(R.id.btn_sp).setOnClickListener {
            if(mCurrent != 3) {
                mCurrent = 3
                updateUI()
            }
        }
        // On start this highlights btn_all. The pager is already at 0, so it is not moved.
        updateUI()
    }

    // Highlights the tab for mCurrent and moves the pager to it
    private fun updateUI() {
        // Clearing all four first leaves exactly one selected. An mCurrent outside 0..3 would
        // leave none.
        findViewById<FontTextView>(R.id.btn_all).isSelected = false
        findViewById<FontTextView>(R.id.btn_a).isSelected = false
        findViewById<FontTextView>(R.id.btn_s).isSelected = false
        findViewById<FontTextView>(R.id.btn_sp).isSelected = false
        when (mCurrent) {
            0 -> findViewById<FontTextView>(R.id.btn_all).isSelected = true
            1 -> findViewById<FontTextView>(R.id.btn_a).isSelected = true
            2 -> findViewById<FontTextView>(R.id.btn_s).isSelected = true
            3 -> findViewById<FontTextView>(R.id.btn_sp).isSelected = true
        }
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        if (viewPager.currentItem != mCurrent)
            viewPager.currentItem = mCurrent
    }

}
