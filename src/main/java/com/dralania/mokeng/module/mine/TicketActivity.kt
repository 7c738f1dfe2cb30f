/*
 * Displays one ticket by id and keeps it current by polling. initData returns early when no id was
 * routed in; otherwise updateInfo fetches the ticket, fills the text views, state badge, header
 * image and QR code, and stores the response in mTicket. After each response, and after a failure
 * once a ticket is on screen, another updateInfo is scheduled one second later while the ticket is
 * unknown or in state 0. Each poll starts a fresh request chain, and this repeats until the ticket
 * leaves state 0, a first request fails, or the activity is destroyed.
 */
package com.dralania.mokeng.module.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.jess.arms.http.imageloader.glide.GlideArms
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.RxLifecycleUtils
import com.dralania.mokeng.R
import com.dralania.mokeng.app.base.MySupportActivity
import com.dralania.mokeng.app.data.api.service.CommonService
import com.dralania.mokeng.app.data.entity.Ticket
import com.dralania.mokeng.app.dp2px
import com.dralania.mokeng.app.utils.createImage
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.util.concurrent.TimeUnit

@Route(path = "/PAGE/ticket")
class TicketActivity : MySupportActivity<IPresenter>() {
    @JvmField
    @Autowired(name = "KEY_ID")
    var ticketId: String? = null
    /**
     * Last ticket received, null until the first successful response; both the QR regeneration
     * check and the polling condition read it.
     */
    var mTicket: Ticket? = null

    override fun initData(savedInstanceState: Bundle?) {
        // With a null or blank id nothing is wired: no back handler is set and no request is made.
        if (ticketId.isNullOrBlank()) {
            return
        }
        findViewById<LinearLayout>(R.id.header_left).setOnClickListener { finish() }
        updateInfo()
    }


    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .fitsLayoutOverlapEnable(true)
                .statusBarView(R.id.view)
                .transparentNavigationBar()
                .init()
    }


    /**
     * Does nothing when ticketId is null; the response's result field is unwrapped and the chain
     * is bound to the activity lifecycle before subscribing.
     */
    fun updateInfo() {
        ticketId?.let {
            repositoryManager.obtainRetrofitService(CommonService::class.java)
                    .ticketInfo(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.result }
                    .compose(RxLifecycleUtils.bindToLifecycle(this))
                    .subscribe(object : ErrorHandleSubscriber<Ticket>(errorHandler) {
                        override fun onNext(ticket: Ticket) {
                            findViewById<TextView>(R.id.ticket_name).text = ticket.name
                            findViewById<TextView>(R.id.ticket_sku_name).text = ticket.skuName
                            findViewById<TextView>(R.id.ticket_time).text = ticket.useDate
                            findViewById<TextView>(R.id.ticket_address).text = ticket.address
                            findViewById<TextView>(R.id.ticket_code).text = ticket.ticketCode
                            // States 1 and 2 gray out the code and its tip; any other state,
                            // including 0, shows black.
                            findViewById<TextView>(R.id.ticket_code).setTextColor(resources.getColor(
                                    when (ticket.state) {
                                        1, 2 -> R.color.custom_gray
                                        else -> R.color.custom_black
                                    }
                            ))
                            findViewById<TextView>(R.id.ticket_code_tip).setTextColor(resources.getColor(
                                    when (ticket.state) {
                                        1, 2 -> R.color.custom_gray
                                        else -> R.color.custom_black
                                    }
                            ))
                            findViewById<TextView>(R.id.ticket_intro).text = ticket.intro
                            // State 2 shows the expired badge, state 1 the used badge, and any
                            // other state loads null into the badge view.
                            GlideArms.with(activity).load(
                                    when (ticket.state) {
                                        2 -> R.mipmap.ic_haveexpired
                                        1 -> R.mipmap.ic_havebeenused
                                        else -> null
                                    }
                            ).into(findViewById<ImageView>(R.id.ticket_state))
                            GlideArms.with(activity)
                                    .load(ticket.picUrl)
                                    .into(findViewById<ImageView>(R.id.ticket_header_image))
                            // Regenerate the QR code only when the ticket state changed
                            if (mTicket == null || mTicket?.state != ticket.state)
                                // The QR image is drawn 128 dp square from ticketCode, colored by
                                // state on a white background; e.g. a move from state 0 to state 1
                                // redraws it in gray.
                                GlideArms.with(activity)
                                        .load(createImage(ticket.ticketCode, dp2px(128), dp2px(128),
                                                resources.getColor(
                                                        when (ticket.state) {
                                                            1, 2 -> R.color.custom_gray
                                                            else -> R.color.custom_black
                                                        }
                                                ),
                                                resources.getColor(R.color.custom_white)
                                        )
                                        )
                                        .into(findViewById<ImageView>(R.id.ticket_qr_code))
                            // Assigned after the comparison above, so that check sees the previous
                            // ticket's state and not this one.
                            mTicket = ticket
                        }

                        // If no ticket has been shown yet, the failure goes to the shared error
                        // handler and polling stops there. Once a ticket is on screen, the failure
                        // is routed to onComplete instead, so polling continues and the last good
                        // data stays visible.
                        override fun onError(t: Throwable) {
                            if (mTicket == null) {
                                super.onError(t)
                            } else {
                                onComplete()
                            }
                        }

                        // Reached after every successful response and from onError once mTicket is
                        // set; this is the only place that schedules the next poll.
                        override fun onComplete() {
                            super.onComplete()
                            // Keep polling every second while the ticket is unknown or still unused,
                            // until the screen is destroyed
                            if (mTicket == null || mTicket?.state == 0)
                                // The timer is cut off on the DESTROY event, so a pending poll
                                // does not call updateInfo after the activity is gone.
                                Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                                        .compose(RxLifecycle.bindUntilEvent<Long, ActivityEvent>(provideLifecycleSubject(), ActivityEvent.DESTROY)).subscribe {
                                    updateInfo()
                                }
                        }
                    }
                    )
        }
    }


    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.ticket_activity
    }
}
