/*
 * Fetches a popular-selection list from CommonService and fills up to four fixed slots, each with
 * a name label and a cover image. Tapping an image opens the popular selection page through
 * ARouter and also sends a click record. newInstance stores the tab id and floor info as
 * arguments, and initData reads them back before it starts the first request. An event-bus refresh
 * runs the request again when the event's tab id is empty or equals this fragment's tab id. Each
 * response rebinds only the slots its list reaches.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.os.bundleOf

import com.alibaba.android.arouter.launcher.ARouter
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.newversion.PopularSelection
import com.dralania.mokeng.app.event.RefreshTangramEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

class PopularSelectionFragment : MySupportFragment<IPresenter>() {

    companion object {
        /**
         * The keys KEY_ID and KEY_OBJECT must match the ones initData reads. initData reads the
         * floor info back with getSerializable, so it has to go into the bundle as a Serializable
         * value.
         */
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): PopularSelectionFragment {
            val fragment = PopularSelectionFragment()
            fragment.arguments = bundleOf("KEY_ID" to tabId, "KEY_OBJECT" to floorInfo)
            return fragment
        }
    }

    /**
     * refreshEvent compares incoming events against this tab id to decide whether this fragment
     * reloads.
     */
    private var tabId: String? = null
    private var floorInfo: FloorInfo? = null

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tangram_popular_selection_fragment, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The !! throws if the fragment was created without arguments, so instances should come
        // from newInstance.
        tabId = arguments!!.getString("KEY_ID")
        floorInfo = arguments!!.getSerializable("KEY_OBJECT") as FloorInfo?
        request()
    }

    /**
     * The service call runs on the io scheduler and delivers on the main thread, so onNext can
     * touch views. The lifecycle binding stops emissions once the fragment's lifecycle ends, which
     * keeps requireView from running on a destroyed view. Failures go to errorHandler instead of
     * onNext.
     */
    private fun request(){
        repositoryManager.obtainRetrofitService(CommonService::class.java)
            .popularSelection()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map{it.result}
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ErrorHandleSubscriber<List<PopularSelection>>(errorHandler){
                // Slots are filled by index, in order. A list of two items fills slots 1 and 2 and
                // leaves slots 3 and 4 as the layout or an earlier response left them. An empty
                // list changes nothing, and items after the fourth are ignored.
                override fun onNext(selectionList: List<PopularSelection>) {
                    if (selectionList.size > 0) {
                        requireView().findViewById<TextView>(R.id.popular_selection_name1).text = selectionList[0].name
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.popular_selection_image1)).load(selectionList[0].coverPic)
                            .centerCrop().into(requireView().findViewById<ImageView>(R.id.popular_selection_image1))
                        // The listener captures this response's selectionList. A tap therefore
                        // opens the data from the latest response that reached this slot, not data
                        // fetched later for a shorter list.
                        requireView().findViewById<ImageView>(R.id.popular_selection_image1).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(view: View) {
                                // The activity is null when the fragment is detached. The return
                                // skips both navigation and the click record, and it protects the
                                // activity!! used for the transition options.
                                if (activity == null) return
                                // KEY_TYPE passes the zero-based slot index. Every slot uses the
                                // same shared-element name popularImage, so the target page can
                                // map any of the four images to one view.
                                ARouter.getInstance().build("/PAGE/popular/selection")
                                    .withObject("KEY_LIST", selectionList[0].list)
                                    .withString("KEY_NAME", selectionList[0].name)
                                    .withInt("KEY_TYPE", 0)
                                    .withOptionsCompat(ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, "popularImage"))
                                    .navigation(activity)
                                // The click record is sent on the io scheduler, and its result is
                                // not observed. Its extra value equals the slot index, so slot 1
                                // logs 0 and slot 4 logs 3.
                                repositoryManager.obtainRetrofitService(CommonService::class.java)
                                    .actionRecord(mapOf("event" to "shop_pop_click", "extra" to 0))
                                    .subscribeOn(Schedulers.io())
                                    .subscribe()
                            }
                        })
                    }
                    // The second slot follows the same pattern as the first. It uses index 1 for
                    // the views, the route data, KEY_TYPE and the logged extra.
                    if (selectionList.size > 1) {
                        requireView().findViewById<TextView>(R.id.popular_selection_name2).text = selectionList[1].name
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.popular_selection_image2)).load(selectionList[1].coverPic)
                            .centerCrop().into(requireView().findViewById<ImageView>(R.id.popular_selection_image2))
                        requireView().findViewById<ImageView>(R.id.popular_selection_image2).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(view: View) {
                                if (activity == null) return
                                // Only the index differs from the first slot's route. The list and
                                // name come from selectionList[1].
                                ARouter.getInstance().build("/PAGE/popular/selection")
                                        .withObject("KEY_LIST", selectionList[1].list)
                                        .withString("KEY_NAME", selectionList[1].name)
                                    .withInt("KEY_TYPE", 1)
                                    .withOptionsCompat(ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, "popularImage"))
                                    .navigation(activity)
                                repositoryManager.obtainRetrofitService(CommonService::class.java)
                                        .actionRecord(mapOf("event" to "shop_pop_click", "extra" to 1))
                                        .subscribeOn(Schedulers.io())
                                        .subscribe()
                            }
                        })
                    }
                    // The third slot uses index 2 and is only bound when the response holds at
                    // least three items.
                    if (selectionList.size > 2) {
                        requireView().findViewById<TextView>(R.id.popular_selection_name3).text = selectionList[2].name
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.popular_selection_image3)).load(selectionList[2].coverPic)
                            .centerCrop().into(requireView().findViewById<ImageView>(R.id.popular_selection_image3))
                        requireView().findViewById<ImageView>(R.id.popular_selection_image3).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(view: View) {
                                if (activity == null) return
                                // This route passes the third item's list and name, with KEY_TYPE
                                // 2.
                                ARouter.getInstance().build("/PAGE/popular/selection")
                                        .withObject("KEY_LIST", selectionList[2].list)
                                        .withString("KEY_NAME", selectionList[2].name)
                                    .withInt("KEY_TYPE", 2)
                                    .withOptionsCompat(ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, "popularImage"))
                                    .navigation(activity)
                                repositoryManager.obtainRetrofitService(CommonService::class.java)
                                        .actionRecord(mapOf("event" to "shop_pop_click", "extra" to 2))
                                        .subscribeOn(Schedulers.io())
                                        .subscribe()
                            }
                        })
                    }
                    // The fourth slot is the last one. It uses index 3, and any items after it get
                    // no view.
                    if (selectionList.size > 3) {
                        requireView().findViewById<TextView>(R.id.popular_selection_name4).text = selectionList[3].name
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.popular_selection_image4)).load(selectionList[3].coverPic)
                            .centerCrop().into(requireView().findViewById<ImageView>(R.id.popular_selection_image4))
                        requireView().findViewById<ImageView>(R.id.popular_selection_image4).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(view: View) {
                                if (activity == null) return
                                // This route passes the fourth item's list and name, with KEY_TYPE
                                // 3.
                                ARouter.getInstance().build("/PAGE/popular/selection")
                                        .withObject("KEY_LIST", selectionList[3].list)
                                        .withString("KEY_NAME", selectionList[3].name)
                                    .withInt("KEY_TYPE", 3)
                                    .withOptionsCompat(ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, "popularImage"))
                                    .navigation(activity)
                                repositoryManager.obtainRetrofitService(CommonService::class.java)
                                        .actionRecord(mapOf("event" to "shop_pop_click", "extra" to 3))
                                        .subscribeOn(Schedulers.io())
                                        .subscribe()
                            }
                        })
                    }
                }
            })
    }

    /**
     * Only events posted with the tag TAG_Refresh_Tangram reach this method. Delivery depends on
     * the fragment being registered with the event bus.
     */
    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(refreshTagEvent: RefreshTangramEvent){
        // An empty or null tabId means the refresh is for every tab. Otherwise only the fragment
        // whose tabId matches reloads. For example, tabId "a" refreshes the fragment created with
        // "a" and no other.
        if(TextUtils.isEmpty(refreshTagEvent.tabId) || refreshTagEvent.tabId == tabId){
            request()
        }
    }
}
