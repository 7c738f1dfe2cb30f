/*
 * Shows a dialog-style screen for one target id where the user picks an item grouped by level and
 * then makes or cancels a wish on it. initData first checks the id and wires the buttons, then
 * loads the items with luckDetail. The map step rebuilds the levels and finds any existing wish,
 * and onNext binds the level grid and calls updateList. Clicking a level changes currentPosition
 * and filters mList into mSkuList, and clicking an item toggles a single selection. wishSku is the
 * shared state: while it is set, item clicks are ignored and the button cancels, and updateBtn
 * redraws the button after every change.
 */
package com.dralania.mokeng.module.product

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.LuckType
import com.dralania.mokeng.app.data.entity.LuckTypeSingle
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.RoundCorner
import com.dralania.mokeng.app.utils.decoration.GridSpacingItemDecoration5
import com.dralania.mokeng.module.product.adapter.WishLevelAdapter
import com.dralania.mokeng.module.product.adapter.WishSkuAdapter
import com.dralania.mokeng.widget.FontTextView1

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Route(path = "/PAGE/rank/moli/wish")
class BountyWishDialogActivity : MySupportActivity<IPresenter>(), OnItemClickListener {
    override fun initOrientation() {
        //此处必须定义
    }
    override fun initView(savedInstanceState: Bundle?) = R.layout.widget_dialog_wish
    @Autowired(name = "KEY_ID")
    lateinit var targetId:String
    /**
     * The item currently wished on, or null; it is set from isWish == 1 on load or after a
     * successful wish, and cleared after a cancel.
     */
    internal var wishSku: LuckType? = null
    /**
     * Used only as a seen-set of sort values while levels are built; the stored strings carry
     * nothing and the map is cleared afterwards.
     */
    private val mLevelMap: MutableMap<Int, String> by lazy { HashMap<Int, String>() }
    /**
     * One entry per distinct sort value, in ascending order, and only one of them marked selected.
     */
    private val mLevelList: MutableList<LuckTypeSingle> by lazy { ArrayList<LuckTypeSingle>() }
    private val mLevelAdapter: WishLevelAdapter by lazy { WishLevelAdapter(mLevelList) }
    /**
     * The full item list from the last load; mSkuList holds just the items of the selected level
     * and backs mSkuAdapter.
     */
    private val mList: MutableList<LuckType> by lazy { ArrayList<LuckType>() }
    internal val mSkuList: MutableList<LuckType> by lazy { ArrayList<LuckType>() }
    internal val mSkuAdapter: WishSkuAdapter by lazy { WishSkuAdapter(mSkuList) }
    /**
     * An index into mLevelList, not a sort value; updateList reads the level's sort through it.
     */
    private var currentPosition = 0

    override fun initData(savedInstanceState : Bundle?) {
        // Without a target id there is nothing to load, so the dialog closes before any view is
        // wired.
        if (!::targetId.isInitialized || targetId.isEmpty()){
            finish()
            return
        }
        findViewById<TextView>(R.id.wish_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<FontTextView1>(R.id.wish_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends flag 0 for the wished item. On success the item's selected flag is left
                // set, so updateBtn turns the button back to submit for the same item.
                if (wishSku != null) {//已许愿の情况，需要先取消
                    repositoryManager!!.obtainRetrofitService(ProductService::class.java).moLiWish(wishSku!!.id, 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxLifecycleUtils.bindToLifecycle(this@BountyWishDialogActivity))
                            .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                override fun onNext(t: Any) {
                                    super.onNext(t)
                                    wishSku = null
                                    mSkuAdapter.notifyDataSetChanged()
                                    showToast(this@BountyWishDialogActivity, "取消成功")
                                    updateBtn()
                                }
                            })
                } else {//未许愿の情况，对选中的商品添加许愿
                    // Only the first selected item is sent, and the loop breaks after it. If
                    // nothing is selected, no request is made. Because wishSku is null in this
                    // branch, the flag evaluates to 1.
                    for (it in mSkuList) {
                        if (!it.selected) {
                            continue
                        } else {
                            repositoryManager!!.obtainRetrofitService(ProductService::class.java).moLiWish(it.id,
                                    if (it.id != wishSku?.id) 1 else 0)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(RxLifecycleUtils.bindToLifecycle(this@BountyWishDialogActivity))
                                    .subscribe(object : ProgressSubscriber<Any>(activity, errorHandler) {
                                        override fun onNext(t: Any) {
                                            super.onNext(t)
                                            // The check is made when the response arrives: with no
                                            // wish recorded this item becomes the wish, otherwise
                                            // the wish is cleared and the item deselected.
                                            if (wishSku == null) {
                                                wishSku = it
                                                showToast(this@BountyWishDialogActivity, "已许愿")
                                            } else {
                                                wishSku = null
                                                it.selected = false
                                                mSkuAdapter.notifyDataSetChanged()
                                                showToast(this@BountyWishDialogActivity, "取消成功")
                                            }
                                            updateBtn()
                                        }
                                    })
                            break
                        }
                    }
                }
            }
        })
        // Draws the background image with a center crop and 12f rounded corners.
        GlideArms.with(activity)
                .load(R.mipmap.bg_molishang)
                .apply(RequestOptions().transform(CenterCrop(), RoundCorner(activity, 12f, 12f)))
                .into(findViewById<ImageView>(R.id.bg))
        // Marks only the clicked level as selected, remembers its index and refilters the item
        // grid for that level.
        mLevelAdapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                mLevelList.forEachIndexed { index, luckTypeSingle ->
                    luckTypeSingle.selected = index == position
                }
                adapter.notifyDataSetChanged()
                //用于选择商品时作为Level标识
                currentPosition = position
                updateList()
            }
        }
        findViewById<RecyclerView>(R.id.wish_recycler_sku).layoutManager = GridLayoutManager(activity, 2)
        findViewById<RecyclerView>(R.id.wish_recycler_sku).addItemDecoration(GridSpacingItemDecoration5(dp2px(8), dp2px(7)))
        mSkuAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.wish_recycler_sku))
        // The activity itself handles item clicks, in onItemClick below.
        mSkuAdapter.onItemClickListener = this
        repositoryManager!!.obtainRetrofitService(ProductService::class.java).luckDetail(targetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.result }
                .map {
                    // Resets shared state before rebuilding, so a reload does not keep a stale
                    // wish or level index.
                    wishSku = null
                    currentPosition = 0
                    mLevelList.clear()
                    mLevelMap.clear()
                    // Sorting items by sort ascending means levels are created in ascending order
                    // and the first one created has the lowest sort.
                    it.skuList.sortWith(Comparator { o1, o2 ->
                        o1.sort - o2.sort
                    })
                    it.skuList.forEach {
                        // The first item with a new sort value creates a level, and only the very
                        // first level is pre-selected. Example: sorts [3,1,3,2] become [1,2,3,3],
                        // giving levels 1 (selected), 2 and 3.
                        if (!mLevelMap.containsKey(it.sort)) {
                            val model = LuckTypeSingle(it.sort, if (mLevelMap.isEmpty()) true else false)
                            mLevelMap[it.sort] = ""
                            mLevelList.add(model)
                        }
                        // If several items have isWish == 1, the last one in sorted order wins.
                        if (it.isWish == 1) {
                            wishSku = it
                        }
                    }
                    mLevelList.sortWith(Comparator { o1, o2 ->
                        o1.sort - o2.sort
                    })
                    // When a wish exists, its level replaces the default selection. Example: a
                    // wished sort of 3 with levels [1,2,3] sets currentPosition to 2.
                    if (wishSku != null) {
                        mLevelList.forEachIndexed { index, luckTypeSingle ->
                            if (luckTypeSingle.sort == wishSku?.sort) {
                                //用于选择商品时作为Level标识
                                currentPosition = index
                                luckTypeSingle.selected = true
                            } else {
                                luckTypeSingle.selected = false
                            }
                        }
                    }
                    mLevelMap.clear()//清除，仅用作过滤重复
                    // The sorted item list is what onNext receives.
                    it.skuList
                }
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(object : ProgressSubscriber<List<LuckType>>(activity, errorHandler) {
                    override fun onNext(t: List<LuckType>) {
                        super.onNext(t)
                        mList.clear()
                        mList.addAll(t)
                        // On first load the level grid is bound with one column per level, at
                        // least 1, so all levels sit in one row. Later loads only notify, so the
                        // column count stays as first set.
                        if (findViewById<RecyclerView>(R.id.wish_recycler_level).adapter == null) {
                            findViewById<RecyclerView>(R.id.wish_recycler_level).layoutManager = GridLayoutManager(activity, maxOf(1, mLevelList.size))
                            mLevelAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.wish_recycler_level))
                        } else {
                            mLevelAdapter.notifyDataSetChanged()
                        }
                        updateList()
                    }
                })
    }

    private fun updateList() {
        // Guards mLevelList[currentPosition] against an empty list when no items came back.
        if (mLevelList.isEmpty()) return
        val sort=mLevelList[currentPosition].sort
        mSkuList.clear()
        mList.forEach {
            if (it.sort == sort) {
                // The selection is rebuilt from wishSku alone, so switching levels drops any
                // unsubmitted selection.
                it.selected=(wishSku != null && it.id == wishSku?.id)
                mSkuList.add(it)
            }
        }
        mSkuAdapter.notifyDataSetChanged()
        updateBtn()
    }

    internal fun updateBtn() {
        // With a wish, the button reads cancel in full white. Otherwise it starts dimmed and turns
        // white only if some item in the current level is selected.
        if (wishSku!=null) {
            findViewById<FontTextView1>(R.id.wish_btn).setTextColor(resources.getColor(R.color.white))
            findViewById<FontTextView1>(R.id.wish_btn).text = "取消许愿"
        } else {
            findViewById<FontTextView1>(R.id.wish_btn).text = "提交许愿"
            findViewById<FontTextView1>(R.id.wish_btn).setTextColor(resources.getColor(R.color.white_alpha60))
            for (it in mSkuList) {
                if (it.selected) {
                    findViewById<FontTextView1>(R.id.wish_btn).setTextColor(resources.getColor(R.color.white))
                    // wishSku is null in this branch, so this comparison never matches and the
                    // text stays on submit.
                    if (it.id == wishSku?.id) {
                        findViewById<FontTextView1>(R.id.wish_btn).text = "取消许愿"
                    } else {
                        findViewById<FontTextView1>(R.id.wish_btn).text = "提交许愿"
                    }
                }
            }
        }
    }

    /**
     * Any touch that reaches the activity, one not consumed by a view, closes the dialog.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        finish()
        return true
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // While a wish exists, selection is locked until it is cancelled.
        if (wishSku != null) return
        // Toggles the clicked item and clears all others, so at most one item is selected;
        // clicking it again leaves none selected.
        mSkuList.forEachIndexed { index, luckType ->
            if (index != position){
                luckType.selected=false
            } else {
                luckType.selected=!luckType.selected
            }
        }
        mSkuAdapter.notifyDataSetChanged()
        updateBtn()
    }
}
