/*
 * Shows the ranking page. One request to ProductService.ranking() returns an ordered list, and
 * each entry is numbered by its position. The first three entries fill fixed podium views in the
 * layout, and the rest go into a RecyclerView through RankingAdapter. mList is the adapter's own
 * backing list, so it is cleared and refilled rather than replaced. The request is bound to the
 * activity lifecycle through RxLifecycleUtils, and its progress and errors go through
 * ProgressSubscriber with the shared errorHandler.
 */
package com.dralania.mokeng.module.lucky

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.request.RequestOptions
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.notifyInserted
import com.dralania.mokeng.app.removeZero
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.ProductService
import com.dralania.mokeng.app.data.entity.Ranking
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.widget.FontTextView
import com.dralania.mokeng.widget.avatarview.CropCircleTransformation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Route(path = "/PAGE/ranking")
class RankingActivity : MySupportActivity<IPresenter>() {
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.ranking_activity
    }

    /**
     * Handed to RankingAdapter by reference; onNext changes this same list, so the adapter sees
     * the new rows without being given a new list.
     */
    private val mList: MutableList<Ranking> by lazy {
        mutableListOf<Ranking>()
    }
    private val mAdapter: RankingAdapter by lazy {
        RankingAdapter(mList)
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.header_left).setOnClickListener {
            finish()
        }
        // The layout manager is set before bindToRecyclerView attaches the adapter to the same
        // RecyclerView.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(findViewById(R.id.recyclerView))
        // observeOn(mainThread) comes before map and flatMap, so the podium view updates inside
        // flatMap run on the main thread.
        repositoryManager.obtainRetrofitService(ProductService::class.java)
            .ranking()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.result }
            .flatMap {
                // The rank is simply position plus one, so the server's order decides the ranking;
                // with five entries they become ranks 1 to 5.
                it.forEachIndexed { index, ranking ->
                    ranking.rankNum = index + 1
                }
                // Only indexes 0 to 2 are visited, and the size guard skips slots with no entry.
                // With two entries, only the first and second podium slots are filled, and the
                // third keeps whatever the layout shows.
                for (i in 0..2) {
                    if (i < it.size) {
                        when (i) {
                            0 -> {
                                findViewById<TextView>(R.id.ranking_first_name).text =
                                    it[i].nickName
                                findViewById<FontTextView>(R.id.ranking_first_count).text =
                                    it[i].money.removeZero()
                                GlideArms.with(activity)
                                    .load(it[i].avatar)
                                    .apply(
                                        RequestOptions()
                                            .override(dp2px(90))
                                            .transform(CropCircleTransformation(activity))
                                    )
                                    .into(findViewById<ImageView>(R.id.ranking_first_avatar))
                                // The avatar is switched to VISIBLE only when a user fills this
                                // slot.
                                findViewById<ImageView>(R.id.ranking_first_avatar).visibility =
                                    View.VISIBLE
                            }
                            1 -> {
                                findViewById<TextView>(R.id.ranking_second_name).text =
                                    it[i].nickName
                                findViewById<FontTextView>(R.id.ranking_second_count).text =
                                    it[i].money.removeZero()
                                GlideArms.with(activity)
                                    .load(it[i].avatar)
                                    .apply(
                                        RequestOptions()
                                            .override(dp2px(90))
                                            .transform(CropCircleTransformation(activity))
                                    )
                                    .into(findViewById<ImageView>(R.id.ranking_second_avatar))
                                // Same as the first slot, but for the second-place views.
                                findViewById<ImageView>(R.id.ranking_second_avatar).visibility =
                                    View.VISIBLE
                            }
                            2 -> {
                                findViewById<TextView>(R.id.ranking_three_name).text =
                                    it[i].nickName
                                findViewById<FontTextView>(R.id.ranking_three_count).text =
                                    it[i].money.removeZero()
                                GlideArms.with(activity)
                                    .load(it[i].avatar)
                                    .apply(
                                        RequestOptions()
                                            .override(dp2px(90))
                                            .transform(CropCircleTransformation(activity))
                                    )
                                    .into(findViewById<ImageView>(R.id.ranking_three_avatar))
                                // Same again for the third-place views.
                                findViewById<ImageView>(R.id.ranking_three_avatar).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                }
                // Only entries with rankNum above 3 go on to the list. With five entries the
                // adapter receives ranks 4 and 5; with three or fewer it receives an empty list.
                Observable.fromIterable(it)
                    .filter {
                        it.rankNum > 3
                    }
                    .toList().toObservable()
            }
            .compose(RxLifecycleUtils.bindToLifecycle(this))
            .subscribe(object : ProgressSubscriber<List<Ranking>>(activity, errorHandler) {
                override fun onNext(info: List<Ranking>) {
                    super.onNext(info)
                    // Clearing first makes a repeated delivery replace the rows instead of
                    // appending after the old ones.
                    mList.clear()
                    mList.addAll(info)
                    // notifyInserted is given the new total row count, not the number of rows
                    // added.
                    mAdapter.notifyInserted(mList.size)
                }
            })
    }
}
