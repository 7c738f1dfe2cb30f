/*
 * Groups one UserInfo with lists of IntegralEquity, IntegralLevel and IntegralCoupon records; the
 * generated equality compares all four, lists element by element.
 */
package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.UserInfo

data class IntegralDetail(val userInfo: UserInfo,
                          val vipEquityArr: List<IntegralEquity>,
                          val vipLevelArr: List<IntegralLevel>,
                          val vipCouponArr: List<IntegralCoupon>)
