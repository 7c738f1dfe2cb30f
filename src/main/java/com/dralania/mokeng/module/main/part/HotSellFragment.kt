/*
 * Shows a ranking card with three product lists. On data setup it fires three paged product
 * requests, tagged 0, 1 and 2 by request type, and merges them. `updateUi` routes each list into
 * one card section, and the first type-2 list reveals the moli card and sets `showMoli`. The card
 * click handlers read that flag when tapped, so the rank page tab they open depends on which lists
 * have arrived. A refresh event re-runs the same requests, and later results overwrite earlier
 * slots in place.
 */
package com.dralania.mokeng.module.main.part

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportFragment
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.FloorInfo
import com.dralania.mokeng.app.data.entity.newversion.HotSell
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.event.RefreshTangramEvent
import com.dralania.mokeng.widget.FontTextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.Subscriber

/**
 * Fragment with no presenter; all data loading is done here directly through the repository
 * manager's Retrofit services.
 */
class HotSellFragment : MySupportFragment<IPresenter>() {
    /**
     * Inflates without attaching to the container; the fragment host adds the returned view
     * itself.
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tangram_hotsell_fragment, container, false)
    }

    private var floorInfo: FloorInfo? = null
    private var tabId: String? = null
    /**
     * Becomes true once a list tagged 2 is shown. No code here sets it back to false, so it stays
     * true for the fragment's life once set.
     */
    private var showMoli = false

    /**
     * Runs after the view exists, since every `requireView()` call below needs it. The request
     * starts before the listeners are set, but results come back on the main thread after this
     * method returns.
     */
    override fun initData(savedInstanceState: Bundle?) {
        tabId = arguments?.getString("KEY_ID")
        // The safe cast yields null when the argument is missing.
        floorInfo = arguments?.getSerializable("KEY_OBJECT") as FloorInfo?
        request()

        // Each card opens the same rank route; only `KEY_POSITION` differs. It is offset by one
        // when the moli tab exists: moli is 0, hot sell is 1 and reserve is 2. Without moli, hot
        // sell is 0 and reserve is 1.
        requireView().findViewById<CardView>(R.id.ranking_moli_layout).setOnClickListener {
            ARouter.getInstance().build("/PAGE/proto/rank").withInt("KEY_POSITION", 0).withBoolean("KEY_ATTACH", showMoli).navigation()
            // Fire-and-forget click record. The empty error handler drops failures so a failed
            // record never disturbs navigation.
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .actionRecord(mutableMapOf<String, Any>("event" to "shop_moli_browse"))
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, {})
        }

        requireView().findViewById<CardView>(R.id.ranking_hotsell_layout).setOnClickListener {
            // Example: with `showMoli` true this opens position 1, and with it false, position 0.
            // The flag is read at click time, not at setup.
            ARouter.getInstance().build("/PAGE/proto/rank").withInt("KEY_POSITION", if (showMoli) 1 else 0).withBoolean("KEY_ATTACH", showMoli).navigation()
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .actionRecord(mutableMapOf<String, Any>("event" to "shop_hotsale_browse"))
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, {})
        }
        requireView().findViewById<CardView>(R.id.ranking_reserve_layout).setOnClickListener {
            // Same offset rule: position 2 with the moli tab and 1 without.
            ARouter.getInstance().build("/PAGE/proto/rank").withInt("KEY_POSITION", if (showMoli) 2 else 1).withBoolean("KEY_ATTACH", showMoli).navigation()
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .actionRecord(mutableMapOf<String, Any>("event" to "shop_yuliu_browse"))
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, {})
        }

        // Forced visible here regardless of layout defaults; it always opens the first rank tab.
        requireView().findViewById<LinearLayout>(R.id.more_layout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.more_layout).setOnClickListener {
            ARouter.getInstance().build("/PAGE/proto/rank").withInt("KEY_POSITION", 0).withBoolean("KEY_ATTACH", showMoli).navigation()
        }
    }

    /**
     * Each request asks for page 1 with three items, which matches the three view slots per
     * section in `updateUi`. Types 0, 2 and 3 become tags 0, 1 and 2.
     */
    private fun request() {
        // Each list is tagged through type1 with the ranking section it belongs to
        val none = repositoryManager.obtainRetrofitService(ProductService::class.java)
                .hotSell(mutableMapOf<String, Any>("type" to 0, "pageSize" to 3, "pageNumber" to 1, "state" to 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .map { list -> list.onEach { it.type1 = 0 } }
        // Tagged 1, so `updateUi` puts these items into the reserve views.
        val protoType = repositoryManager.obtainRetrofitService(ProductService::class.java)
                .hotSell(mutableMapOf<String, Any>("type" to 2, "pageSize" to 3, "pageNumber" to 1, "state" to 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .map { list -> list.onEach { it.type1 = 1 } }
        // Tagged 2, which fills the moli views and makes the moli card visible.
        val moli = repositoryManager.obtainRetrofitService(ProductService::class.java)
                .hotSell(mutableMapOf<String, Any>("type" to 3, "pageSize" to 3, "pageNumber" to 1, "state" to 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .map { list -> list.onEach { it.type1 = 2 } }

        // `merge` emits each list as its own `onNext`, in whatever order the responses arrive. An
        // error from any one source ends the merged stream, and the error handler subscriber
        // receives it. The lifecycle binding ties the subscription to this fragment.
        Observable.merge(none, protoType, moli)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ErrorHandleSubscriber<List<HotSell>>(errorHandler) {
                    override fun onNext(hotSellList: List<HotSell>) {
                        // An empty list leaves that section's views with whatever they showed
                        // before.
                        if (hotSellList.isEmpty()) return
                        updateUi(hotSellList)
                    }
                })
    }

    /**
     * `index` is the position inside one tagged list, not across all lists, because each merged
     * emission is a single request's result. Indices above 2 match no branch and are ignored.
     * Example: a tag-1 list of two items fills reserve first and second, and the reserve third
     * slot is left unchanged.
     */
    private fun updateUi(hotSellList: List<HotSell>) {
        hotSellList.forEachIndexed { index, hotSell ->
            if (hotSell.type1 == 2) {
                showMoli = true
                val layout = requireView().findViewById(R.id.ranking_moli_layout) as CardView
                layout.visibility = View.VISIBLE
            }
            // The tag chooses the view-ID family: 0 is `hotsell_proto`, 1 is `reserve_proto` and 2
            // is `hotsell_moli`.
            when (hotSell.type1) {
                0 -> when (index) {
                    0 -> {
                        // Each image is loaded at a 40dp override size, center-cropped, then given
                        // 8dp rounded corners. The crop runs first so the corners apply to the
                        // final square.
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.hotsell_proto_image_first))
                                .load(hotSell.avatar).override(dp2px(40))
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(requireView().findViewById<ImageView>(R.id.hotsell_proto_image_first))
                        requireView().findViewById<TextView>(R.id.hotsell_proto_name_first).text = hotSell.name
                        requireView().findViewById<FontTextView>(R.id.hotsell_proto_price_first).text = hotSell.price
                    }
                    1 -> {
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.hotsell_proto_image_second))
                                .load(hotSell.avatar).override(dp2px(40))
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(requireView().findViewById<ImageView>(R.id.hotsell_proto_image_second))
                        requireView().findViewById<TextView>(R.id.hotsell_proto_name_second).text = hotSell.name
                        requireView().findViewById<FontTextView>(R.id.hotsell_proto_price_second).text = hotSell.price
                    }
                    2 -> {
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.hotsell_proto_image_third))
                                .load(hotSell.avatar).override(dp2px(40))
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(requireView().findViewById<ImageView>(R.id.hotsell_proto_image_third))
                        requireView().findViewById<TextView>(R.id.hotsell_proto_name_third).text = hotSell.name
                        requireView().findViewById<FontTextView>(R.id.hotsell_proto_price_third).text = hotSell.price
                    }
                }
                1 -> when (index) {
                    0 -> {
                        // Identical slot-filling pattern, targeting the reserve views.
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.reserve_proto_image_first))
                                .load(hotSell.avatar).override(dp2px(40))
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(requireView().findViewById<ImageView>(R.id.reserve_proto_image_first))
                        requireView().findViewById<TextView>(R.id.reserve_proto_name_first).text = hotSell.name
                        requireView().findViewById<FontTextView>(R.id.reserve_proto_price_first).text = hotSell.price
                    }
                    1 -> {
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.reserve_proto_image_second))
                                .load(hotSell.avatar).override(dp2px(40))
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(requireView().findViewById<ImageView>(R.id.reserve_proto_image_second))
                        requireView().findViewById<TextView>(R.id.reserve_proto_name_second).text = hotSell.name
                        requireView().findViewById<FontTextView>(R.id.reserve_proto_price_second).text = hotSell.price
                    }
                    2 -> {
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.reserve_proto_image_third))
                                .load(hotSell.avatar).override(dp2px(40))
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(requireView().findViewById<ImageView>(R.id.reserve_proto_image_third))
                        requireView().findViewById<TextView>(R.id.reserve_proto_name_third).text = hotSell.name
                        requireView().findViewById<FontTextView>(R.id.reserve_proto_price_third).text = hotSell.price
                    }
                }
                2 -> when (index) {
                    0 -> {
                        // Identical slot-filling pattern, targeting the moli views.
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.hotsell_moli_image_first))
                                .load(hotSell.avatar).override(dp2px(40))
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(requireView().findViewById<ImageView>(R.id.hotsell_moli_image_first))
                        requireView().findViewById<TextView>(R.id.hotsell_moli_name_first).text = hotSell.name
                        requireView().findViewById<FontTextView>(R.id.hotsell_moli_price_first).text = hotSell.price
                    }
                    1 -> {
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.hotsell_moli_image_second))
                                .load(hotSell.avatar).override(dp2px(40))
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(requireView().findViewById<ImageView>(R.id.hotsell_moli_image_second))
                        requireView().findViewById<TextView>(R.id.hotsell_moli_name_second).text = hotSell.name
                        requireView().findViewById<FontTextView>(R.id.hotsell_moli_price_second).text = hotSell.price
                    }
                    2 -> {
                        GlideArms.with(requireView().findViewById<ImageView>(R.id.hotsell_moli_image_third))
                                .load(hotSell.avatar).override(dp2px(40))
                                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(dp2px(8)))).into(requireView().findViewById<ImageView>(R.id.hotsell_moli_image_third))
                        requireView().findViewById<TextView>(R.id.hotsell_moli_name_third).text = hotSell.name
                        requireView().findViewById<FontTextView>(R.id.hotsell_moli_price_third).text = hotSell.price
                    }
                }
            }
        }
    }

    /**
     * Event-bus handler matched by tag. An empty `tabId` in the event refreshes every instance,
     * and otherwise only the fragment whose stored `tabId` matches reloads.
     */
    @Subscriber(tag = "TAG_Refresh_Tangram")
    fun refreshEvent(event: RefreshTangramEvent) {
        if (TextUtils.isEmpty(event.tabId) || event.tabId == tabId) {
            // Re-runs all three requests. New results overwrite slots in place, but a section
            // whose list comes back shorter keeps its old trailing items.
            request()
        }
    }

    companion object {
        /**
         * Both values go into the arguments bundle so they are restored with the fragment.
         * `initData` reads them back under the same keys, with `floorInfo` read as a Serializable.
         */
        fun newInstance(floorInfo: FloorInfo?, tabId: String?): HotSellFragment {
            return HotSellFragment().apply {
                arguments = bundleOf("KEY_ID" to tabId, "KEY_OBJECT" to floorInfo)
            }
        }
    }
}
