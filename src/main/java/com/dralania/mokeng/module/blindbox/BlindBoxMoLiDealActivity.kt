/*
 * Shows a screen whose header reads the recycle-product title and whose back button finishes the
 * activity. Its pager is given a single BlindBoxMoLiDealFragment, which does the loading and
 * selection work.
 */
package com.dralania.mokeng.module.blindbox

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.jess.arms.mvp.IPresenter
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.utils.SimplePagerAdapter
import com.dralania.mokeng.widget.FontTextView
import net.lucode.hackware.magicindicator.MagicIndicator

@Route(path = "/PAGE/blindBox/deal/moli")
class BlindBoxMoLiDealActivity : MySupportActivity<IPresenter>() {
    override fun initView(savedInstanceState: Bundle?) = R.layout.buy_activity_home

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<FontTextView>(R.id.header_title).text = getString(R.string.choose_product_recycle)
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }

        // The indicator is hidden because the pager holds just one page.
        findViewById<MagicIndicator>(R.id.magicIndicator).visibility = View.GONE

        val mFragments = arrayListOf<Fragment>()
        mFragments.add(BlindBoxMoLiDealFragment.newInstance())

        // SimplePagerAdapter gets the fragment list built above.
        findViewById<ViewPager>(R.id.viewpager).adapter = SimplePagerAdapter(supportFragmentManager, mFragments)
    }

}
