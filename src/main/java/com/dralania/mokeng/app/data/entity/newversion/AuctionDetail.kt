/*
 * Groups one auction's info, images, labels, key-value pairs, vitality rolls, records and proto
 * info into one value.
 */
package com.dralania.mokeng.app.data.entity.newversion

import com.dralania.mokeng.app.data.entity.VitalityRoll

/**
 * Only recordMore and the recordList contents can change after construction.
 */
data class AuctionDetail(
    var recordMore: Boolean,
    val auctionInfo: AuctionInfo,
    val paramJson: List<KeyValu>?,
    val rollTestList: List<VitalityRoll>,
    val recordList: MutableList<AuctionRecord>,
    val configureMap: List<KeyValue>,
    val labelList: List<String>?,
    val imageList: List<AuctionImage>,
    val protoInfo: ProtoInfo?
)
