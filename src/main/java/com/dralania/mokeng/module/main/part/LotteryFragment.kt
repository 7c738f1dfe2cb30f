/*
 * Shows a carousel of lotteries for one tab. initData reads the tab id and floor object from the
 * arguments and binds the pager to a shared list, then request() loads lotteries with type "2" and
 * refills that list in place. With one lottery a static rounded image with its end date is shown;
 * with several the pager is shown and a self-reposting Runnable advances it every autoTurningTime
 * ms. A tagged refresh event reloads the data when its tab id is empty or equals this fragment's.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.newversion.Lottery
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.app.setCurrentItem
import com.dralania.mokeng.app.utils.TimeUtils
import com.dralania.mokeng.module.newversion.SliderTransformer
import com.dralania.mokeng.module.newversion.adapter.AutoLotteryAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import kotlinx.android.synthetic.main.tangram_lottery_fragment.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

class LotteryFragment : MySupportFragment<IPresenter>() {

    private var floorInfo: FloorInfo? = null
    /**
     * Compared against RefreshTangramEvent.tabId; it stays null when the arguments carry no
     * "KEY_ID".
     */
    private var tabId: String? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tangram_lottery_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            tabId = it.getString("KEY_ID")
            floorInfo = it.getSerializable("KEY_OBJECT") as FloorInfo?
        }

        // The pager is bound to the still-empty list here; lotteries arrive later through
        // request() and notifyDataSetChanged.
        viewpager.apply {
            adapter = mVitalityAdapter
            // ViewPager2 keeps up to three pages on each side of the current one laid out, so the
            // transformer has neighbouring pages to act on.
            offscreenPageLimit = 3
            setPageTransformer(SliderTransformer(3))
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Keeping currentPage in step means the auto-turn task continues from a page
                    // the user swiped to, not from its own last count.
                    currentPage = position
                    // The modulo maps any pager position onto the list, e.g. position 7 with 3
                    // lotteries picks index 1.
                    val item = mVitalityList[position % mVitalityList.size]
                    vitality_title.text = item.title
                    vitality_time_layout.visibility = View.GONE
                    val endTime = item.endTimestamp

                    vitality_time_layout.visibility = View.VISIBLE
                    val calendar = Calendar.getInstance()
                    // Calendar uses the device's default time zone, so the month, day and hour
                    // shown are local values.
                    calendar.timeInMillis = TimeUtils.getMillis(endTime)
                    // Calendar.MONTH counts from zero, so January reads 0 and is shown as 1.
                    val actualMonth = calendar[Calendar.MONTH] + 1
                    val actualDay = calendar[Calendar.DAY_OF_MONTH]
                    val actualHour = calendar[Calendar.HOUR_OF_DAY]
                    vitality_time_month.text = "$actualMonth"
                    vitality_time_day.text = "$actualDay"
                    vitality_time_hour.text = "$actualHour"
                    vitality_name.text = item.name
                }


            })
        }

        vitality_layout.setOnClickListener {
            // The index comes from the pager's current item even while the single-image view is
            // shown; with one lottery the modulo gives index 0.
            val item = mVitalityList[viewpager.currentItem % mVitalityList.size]
            if (item.type == 0) {
                ARouter.getInstance().build("/PAGE/lottery/home").navigation()
            }

        }
        request()
    }

    private var currentPage = 0


    /**
     * The adapter holds this same list instance, so request() clears and refills it rather than
     * replacing it.
     */
    private val mVitalityList: MutableList<Lottery> by lazy {
        val pics = mutableListOf<Lottery>()
        pics

    }
    private val mVitalityAdapter: AutoLotteryAdapter by lazy {
        // Built lazily on first use in initData; activity!! requires the fragment to be attached
        // at that point.
        AutoLotteryAdapter(activity!!, mVitalityList)
    }

    private fun request() {
        // The network call runs on the io scheduler, results are handled on the main thread, and
        // the subscription is tied to the fragment lifecycle. Errors go to errorHandler.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .lotteryAll(mutableMapOf<String, Any>("type" to "2"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<List<Lottery>>(errorHandler) {
                override fun onNext(vitalityList: List<Lottery>) {
                    if (vitalityList.isEmpty()) {
                        // An empty result hides the whole lottery block.
                        vitality_layout.visibility = View.GONE
                    } else {
                        vitality_layout.visibility = View.VISIBLE
                        if (vitalityList.size == 1) {
                            // Cancels any pending auto-turn from an earlier multi-item result
                            // before switching to the static image.
                            stopTurning()
                            viewpager.visibility = View.GONE
                            vitality_image.visibility = View.VISIBLE
                            GlideArms.with(activity!!)
                                .load(vitalityList[0].coverPic)
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8))))
                                .into(vitality_image)
                            vitality_time_layout.visibility = View.GONE
                            val endTime = vitalityList[0].endTimestamp

                            vitality_time_layout.visibility = View.VISIBLE
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = TimeUtils.getMillis(endTime)
                            val actualMonth = calendar[Calendar.MONTH] + 1
                            val actualDay = calendar[Calendar.DAY_OF_MONTH]
                            val actualHour = calendar[Calendar.HOUR_OF_DAY]
                            vitality_time_month.text = "$actualMonth"
                            vitality_time_day.text = "$actualDay"
                            vitality_time_hour.text = "$actualHour"
                            vitality_title.text = vitalityList[0].title
                            vitality_name.text = vitalityList[0].name

                            // The shared list is refilled so the click handler finds the lottery
                            // at index 0; the adapter is not notified in this branch.
                            mVitalityList.clear()
                            mVitalityList.addAll(vitalityList)
                        } else {
                            vitality_image.visibility = View.GONE
                            viewpager.visibility = View.VISIBLE
                            mVitalityList.clear()
                            mVitalityList.addAll(vitalityList)
                            mVitalityAdapter.notifyDataSetChanged()
                            // startTurning clears any pending task first, so repeated refreshes
                            // keep only one scheduled turn.
                            startTurning()
                        }

                    }
                }

            })
    }

    /**
     * Delay in milliseconds between automatic page turns.
     */
    private val autoTurningTime: Long = 5000

    // Moves the carousel to the next page and schedules itself again
    private val task = object : Runnable {
        override fun run() {
            // With one lottery or none the task returns without reposting, which ends the loop.
            if (mVitalityList.size > 1) {
                viewpager?.let {
                    // The counter is never wrapped; onPageSelected maps the position back into the
                    // list with a modulo.
                    currentPage++
                    viewpager.setCurrentItem(currentPage, 1000L, pagePxWidth = dp2px(90))
                    // Reposting itself keeps the carousel turning until stopTurning removes the
                    // callback.
                    viewpager.postDelayed(this, autoTurningTime)
                }
            }

        }
    }

    private fun startTurning() {
        // Removing first guarantees that at most one copy of the task is queued on the pager.
        stopTurning()
        viewpager?.let {

            viewpager.postDelayed(task, autoTurningTime)
        }
    }

    private fun stopTurning() {

            viewpager?.removeCallbacks(task)
    }

    companion object {
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): LotteryFragment {
            val fragment = LotteryFragment()
            // These are the same keys that initData reads back.
            fragment.arguments = bundleOf("KEY_ID" to tabId, "KEY_OBJECT" to floorInfo)
            return fragment
        }
    }

    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event: RefreshTangramEvent) {
        // An empty tabId refreshes every instance, while a non-empty one refreshes only the
        // matching tab.
        if (TextUtils.isEmpty(event.tabId) || event.tabId == tabId) {
            request()
        }
    }
}
