/*
 * Shows a screen of push switches, grouped as parent rows that expand to show child rows, loaded
 * from UserService.switchList and changed one at a time through switchEdit. initData fills mList,
 * the list the adapter draws, and expands each group that is switched on and has children.
 * onItemChildClick reads the new state of a tapped SwitchView and sends it. On success it writes
 * the status back into mList and refreshes; on error it sets the switch back to the stored status.
 * Status 1 means on and 0 means off.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import ch.ielse.view.SwitchView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jess.arms.integration.lifecycle.Lifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.UserService
import com.dralania.mokeng.app.data.entity.SwitchInfo
import com.dralania.mokeng.app.data.entity.SwitchInfo1
import com.dralania.mokeng.app.showToast
import com.dralania.mokeng.app.utils.ProgressSubscriber
import com.dralania.mokeng.app.utils.ServiceException
import com.dralania.mokeng.module.mine.adapter.MineSwitchAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.mine_activity_switch.*

/**
 * Description: 推送设置页面
 */

@Route(path = "/PAGE/mine/switch")
class MineSwitchActivity: MySupportActivity<IPresenter>(), BaseQuickAdapter.OnItemChildClickListener {

    // The adapter is built over this same list instance, so it is always changed in place and
    // never replaced; notifyDataSetChanged then redraws from it.
    private val mList: MutableList<MultiItemEntity> by lazy { mutableListOf<MultiItemEntity>() }
    private val mAdapter: MineSwitchAdapter by lazy { MineSwitchAdapter(mList) }

    override fun initData(savedInstanceState: Bundle?) {

        header_title.text = getString(R.string.push_setting)

        header_left.setOnClickListener { finish() }

        setting_switch_recycler.layoutManager = LinearLayoutManager(activity)
        mAdapter.bindToRecyclerView(setting_switch_recycler)
        mAdapter.onItemChildClickListener = this

        repositoryManager.obtainRetrofitService(UserService::class.java)
                    .switchList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { baseData -> baseData.result }
                    .map{ baseDatas ->
                        val items = mutableListOf<MultiItemEntity>()
                        // Each top-level SwitchInfo becomes one parent row, and its child list
                        // becomes subItems so the adapter can expand it; only parents go into the
                        // list here.
                        baseDatas.forEach { switchInfo ->
                            val items1 = switchInfo.child
                            // A group with a null child list gets no subItems from here, which is
                            // why the expand loop checks subItems for null.
                            if( items1 != null ) {
                                switchInfo.subItems = items1
                            }
                            items.add(switchInfo)
                        }
                        items
                    }
                .compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
                    .subscribe(object : ProgressSubscriber<List<MultiItemEntity>>(activity, errorHandler){
                        override fun onNext(t: List<MultiItemEntity>) {
                            super.onNext(t)
                            // Clearing and refilling keeps the list instance the adapter holds.
                            mList.clear()
                            mList.addAll(t)
                            // The refresh comes before any expand so that adapter positions match
                            // mList indexes when expand(index) runs.
                            mAdapter.notifyDataSetChanged()

                            // From the last group back, so that expanding one moves none of those still to come.
                            mList.withIndex().reversed().forEach { (index, multiItemEntity) ->
                                val switchInfo = multiItemEntity as SwitchInfo
                                // Only groups that are on and have at least one child expand; for
                                // [A on with 2 children, B off, C on with 1], C at index 2 expands
                                // first, then A at 0, while expanding A first would push C to
                                // index 4.
                                if( switchInfo.status == 1 && null != switchInfo.subItems && switchInfo.subItems.size > 0) {
                                    mAdapter.expand(index)
                                }
                            }

                        }

                        // A ServiceException with code "401" ends the progress display through
                        // onComplete instead of the error path, shows its message and closes the
                        // screen; any other error goes to the default handling.
                        override fun onError(t: Throwable) {
                            if (t is ServiceException) {
                                if (t.code == "401") {
                                    super.onComplete()
                                    showToast(this@MineSwitchActivity, (t as ServiceException).msg)
                                    finish()
                                    return
                                }
                            }
                            super.onError(t)
                        }
                    })

    }

    // The values sent to switchEdit and compared against each status field.
    companion object {
        internal const val STATUS_ON = 1
        internal const val STATUS_OFF = 0
    }
    // position can point at a parent or at an expanded child row, so the item is either a
    // SwitchInfo or a SwitchInfo1 and each type is handled in its own branch.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if( null == adapter.getItem(position) ) return
        val switchView = view as SwitchView
        when (adapter.getItem(position)) {
            is SwitchInfo -> {
                val switchInfo: SwitchInfo = adapter.getItem(position) as SwitchInfo
                // The state is read once here, so onNext stores the value that was sent even if
                // the switch changes before the reply comes back.
                val sentStatus = if( switchView.isOpened ) STATUS_ON else STATUS_OFF
                // Nothing is sent when the switch already matches the stored status; for example,
                // status 1 with the switch opened returns here.
                if( switchView.isOpened ) {
                    if( switchInfo.status == STATUS_ON ) return
                }else{
                    if( switchInfo.status == STATUS_OFF ) return
                }

                repositoryManager.obtainRetrofitService(UserService::class.java)
                        .switchEdit(switchInfo.id,if( switchView.isOpened ) STATUS_ON else STATUS_OFF )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { _ -> true }
                        .compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
                        .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler){
                            // On success the parent is found in mList by id, gets sentStatus,
                            // copies it to each of its children, and is then expanded when on or
                            // collapsed when off.
                            override fun onNext(t: Boolean) {
                                super.onNext(t)

                                // The index found here is passed straight to expand or collapse as
                                // the row position.
                                mList.forEachIndexed { index, multiItemEntity ->
                                    run {
                                        if (multiItemEntity is SwitchInfo) {
                                            if (multiItemEntity.id == switchInfo.id) {
                                                multiItemEntity.status = sentStatus
                                                if( null != multiItemEntity.subItems) {
                                                    multiItemEntity.subItems.forEach { switchInfo1 ->
                                                        switchInfo1.status = multiItemEntity.status
                                                    }
                                                }
                                                mAdapter.notifyDataSetChanged()

                                                if( multiItemEntity.status == STATUS_ON ) {
                                                    mAdapter.expand(index)
                                                }else{
                                                    mAdapter.collapse(index)
                                                }
                                                // forEachIndexed and run are inline, so this return
                                                // leaves onNext itself and stops after the first
                                                // matching id.
                                                return
                                            }
                                        }
                                    }
                                }

                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                                // onNext did not run, so the stored status is still the old one,
                                // and the switch is set back to match it.
                                switchView.setOpened( switchInfo.status == STATUS_ON )
                            }
                        })
            }
            is SwitchInfo1 -> {
                val switchInfo: SwitchInfo1 = adapter.getItem(position) as SwitchInfo1
                val sentStatus = if( switchView.isOpened ) STATUS_ON else STATUS_OFF
                if( switchView.isOpened ) {
                    if( switchInfo.status == STATUS_ON ) return
                }else{
                    if( switchInfo.status == STATUS_OFF ) return
                }

                repositoryManager.obtainRetrofitService(UserService::class.java)
                        .switchEdit(switchInfo.id,if( switchView.isOpened ) STATUS_ON else STATUS_OFF )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { _ -> true }
                        .compose(RxLifecycleUtils.bindToLifecycle(this as Lifecycleable))
                        .subscribe(object : ProgressSubscriber<Boolean>(activity, errorHandler){
                            // On success each parent's subItems are searched for the child's id;
                            // only that child's status changes, and the parent's own status stays
                            // as it was.
                            override fun onNext(t: Boolean) {
                                super.onNext(t)

                                for( multiItemEntity: MultiItemEntity in mList ) {
                                    if( multiItemEntity is SwitchInfo ) {
                                        // Parents without subItems are skipped so that forEach is
                                        // never called on null.
                                        if (null == multiItemEntity.subItems) continue
                                        multiItemEntity.subItems.forEach { switchInfo1 ->
                                            kotlin.run {
                                                if( switchInfo1.id == switchInfo.id ) {
                                                    switchInfo1.status = sentStatus
                                                    mAdapter.notifyDataSetChanged()
                                                    // A non-local return out of onNext, so the search
                                                    // ends at the first child whose id matches.
                                                    return
                                                }
                                            }
                                        }

                                    }
                                }
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                                switchView.setOpened( switchInfo.status == STATUS_ON )
                            }
                        })

            }
        }
    }

    // Supplies the layout whose views, such as header_title and setting_switch_recycler, initData
    // reaches through the synthetic imports.
    override fun initView(savedInstanceState: Bundle?) = R.layout.mine_activity_switch

}
