/*
 * Shows a rotating ad banner as one floor of the Tangram page. initData reads the tab id and
 * FloorInfo saved by newInstance, configures the banner and shows the title block for styleType
 * 14. It then calls updateBanner, which fetches the entries, keeps them in mBannerInfos and feeds
 * their image URLs to the banner. A click indexes the same list by position to record an event and
 * route through PageUtils.jumpRouter. A "TAG_Refresh_Tangram" event reloads the banner when the
 * event's tabId is empty or matches this fragment's.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.BannerInfo
import com.dralania.mokeng.app.data.entity.CommonResponse
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.utils.LocalImageLoader
import com.dralania.mokeng.app.utils.PageUtils
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.utils.ViewItemBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.tangram_banner_fragment.*
import org.simple.eventbus.Subscriber

/**
 * Banner广告
 */
class BannerFragment : MySupportFragment<IPresenter>(), OnBannerListener {

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tangram_banner_fragment, container, false)
    }

    /**
     * Read from the "KEY_ID" argument and compared against incoming refresh events.
     */
    private var tabId: String? = null
    /**
     * Null when no floor was passed. In that case the title block is left untouched and
     * updateBanner requests with 1.
     */
    private var floorInfo: FloorInfo? = null
    /**
     * Holds the entries in the same order as the images handed to the banner, so a click position
     * indexes straight into it.
     */
    private val mBannerInfos: MutableList<BannerInfo> by lazy { mutableListOf<BannerInfo>() }

    override fun initData(savedInstanceState: Bundle?) {

        tabId = this.arguments?.getString("KEY_ID")
        floorInfo = (this.arguments?.getSerializable("KEY_OBJECT") as FloorInfo?)
        // Each slide stays for 4000 ms.
        banner.setDelayTime(4000)
        banner.setOnBannerListener(this)
        // 指示器位置与样式
        banner.setIndicatorGravity(6)
        banner.setBannerStyle(1)

        // styleType 14 both reveals the title block here and selects argument 4 in updateBanner.
        // Both checks must change together.
        if (floorInfo != null && floorInfo!!.styleType == 14) {
            tangram_title_layout.visibility = View.VISIBLE
            tangram_title.text = floorInfo!!.title
            tangram_subtitle.text = floorInfo!!.subTitle
            // TextUtils.isEmpty also treats null as empty, so a missing subtitle hides its view.
            tangram_subtitle.visibility = if (TextUtils.isEmpty(floorInfo!!.subTitle)) View.GONE else View.VISIBLE
        }

        updateBanner()
    }

    /**
     * 点击广告
     */
    override fun OnBannerClick(position: Int) {
        // Ignores clicks that arrive before any data has loaded.
        if (mBannerInfos.size == 0) {
            return
        }
        // The action record is sent on the io scheduler. Both callbacks are empty, so its result
        // and any error are dropped, and it is not bound to the fragment lifecycle.
        repositoryManager.obtainRetrofitService(CommonService::class.java).actionRecord(mutableMapOf<String, Any>("event" to "shop_banner_click")).subscribeOn(Schedulers.io()).subscribe({}, {})
        val bannerInfo = mBannerInfos[position]
        //轮播图跳转处理
        PageUtils.jumpRouter(activity, bannerInfo.type, bannerInfo.content, bannerInfo.title)
    }

    /**
     * 获取全部轮播图数据
     */
    private fun updateBanner() {
        // Requests with 4 for styleType 14 and with 1 otherwise, using the same condition as
        // initData.
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .bannerList(if (floorInfo != null && floorInfo!!.styleType == 14) 4 else 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { response: CommonResponse<MutableList<BannerInfo>> -> response.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe({ list: List<BannerInfo> ->
                mBannerInfos.clear()
                // Clearing before addAll replaces the whole list, so repeated refreshes never
                // append duplicates.
                mBannerInfos.addAll(list)
                val bannerList: MutableList<ViewItemBean> = arrayListOf()
                mBannerInfos.forEach { data ->
                    bannerList.add(ViewItemBean(data.imgUrl))
                }
                // start() runs again with the new image list, replacing the slides that were shown
                // before.
                banner.setImages(bannerList).setImageLoader(LocalImageLoader()).start()
            }, { })
    }

    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event: RefreshTangramEvent) {
        // An empty tabId acts as a refresh for every tab. For example, tabId "" reloads all banner
        // fragments, while "3" reloads only the one created with tabId "3".
        if (TextUtils.isEmpty(event.tabId) || event.tabId == tabId) {
            updateBanner()
        }
    }

    companion object {
        /**
         * The bundle keys must match the ones read in initData. FloorInfo is stored as
         * Serializable and cast back there.
         */
        fun newInstance(floorInfo: FloorInfo?, tabId: String?) = BannerFragment().apply {
            arguments = bundleOf("KEY_ID" to tabId, "KEY_OBJECT" to floorInfo)
        }
    }
}
