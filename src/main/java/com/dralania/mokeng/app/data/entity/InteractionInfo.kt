/*
 * Holds one interaction post as a Serializable record for a multi-layout list, and turns an
 * article's rich text into an HTML page. The typeItem field feeds getItemType, which picks the row
 * layout. htmlString wraps the escaped title and the stored formatRichText in a page. It then
 * swaps each image and video ref placeholder for a tag built by the nested ArticleImg and
 * ArticleVid, whose attribute values go through the same escapeHtml. Further nested classes
 * describe attached products and hot comments.
 */
package com.dralania.mokeng.app.data.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dralania.mokeng.app.data.entity.newversion.Topic
import com.dralania.mokeng.app.data.entity.newversion.Vote

import java.io.Serializable

/**
 * 互动信息
 */
class InteractionInfo : Serializable, MultiItemEntity {
    var coverHeight = 0
    var coverWidth = 0
    var id: String? = null
    var type = 0
    var typeName: String? = null
    var title: String? = null
    var userName: String? = null
    var userId: String? = null
    var roleName: String? = null
    var userRole = 0
    var isFollow = 0 //0 未关注  1已关注

    var userAvatar: String? = null
    var isPlayAnimation = false// 是否播放动画 默认不播放
    var isPraise = 0 // 0 还没点赞 1 已经点赞
    var admin = 0
    var superVip = 0
    var position = 0
    var typeItem = 0 // 多布局类型
    var praiseNum = 0
    /**
     * These private lists are read only by htmlString, where each entry's ref text is looked up in
     * the page and swapped for a media tag.
     */
    private var articleVideoList: List<ArticleVid>? = null
    private var articleImgList: List<ArticleImg>? = null
    var content: String? = null
    var videoUrl: String? = null
    var videoSnapshot: String? = null
    var videoWidth = 0
    var videoHeight = 0
    var smallUrls: List<String>? = null
    var picUrls: List<String>? = null
    var medalUrls: List<String>? = null
    var readNum = 0
    var createTime: String? = null
    var createDateTimeStr: String? = null
    var commentNum = 0
    var shareNum = 0
    var topicList: List<Topic>? = null
    var circleName: String? = null
    var circleId: String? = null
    var pId: String? = null
    var pName: String? = null
    var pStudioName: String? = null
    var pCoverPic: String? = null
    var pPrice: String? = null
    var relationType = 0
    var duration: Long = 0
    var createTimeStr //格式化的发布时间
            : String? = null
    var videoMoney //视频金额
            : String? = null

    /*
    收益相关字段
     */
    var grassNum
            : String? = null
    var grassMoney //钱
            : String? = null
    var topicId: String? = null

    var publishTargetId //目标id
            : String? = null

    var createTimeStamp: Long = 0
    var createTimeMin // 格式化时间xxx分钟前
            : String? = null
    var imgUrl: String? = null

    /*
     投票
  */
    var vote: Vote? = null

    /*
    附加属性
     */
    var relationObjList: List<InteractionProduct>? = null
    var richText: String? = null
    var formatRichText: String? = null
    var avatarFrame: String? = ""//头像框

    var hotCommend: List<HotCommend>? = null

    val htmlString: String
        get() {
            // Each read builds the page afresh around the escaped title; formatRichText is left
            // as it came.
            var html: String? =
                "<html><body><b><div style=\"font-size: 24px; color: rgba(51,51,51,1); margin-top: 2px; margin-bottom: 20px;\">${escapeHtml(title)}</div></b>$formatRichText</body></html>"

            // Images are swapped before videos; matching is exact and case-sensitive, and every
            // occurrence of a ref is replaced, so one ref repeated in the text yields one tag per
            // occurrence.
            if (articleImgList != null) for (articleImg in articleImgList!!) {
                html =
                    html?.replace(articleImg.ref ?: "", articleImg.getImageLabel(), false)
            }

            if (articleVideoList != null) for (articleVid in articleVideoList!!) {
                html = html?.replace(
                    articleVid.ref ?: "",
                    articleVid.getVideoLabel(),
                    false
                )
            }
            return html ?: ""
        }

    /**
     * The list adapter calls this to choose a row layout, so typeItem decides which layout this
     * item is drawn with.
     */
    override fun getItemType(): Int {
        return typeItem
    }

    /**
     * Escapes the five characters that can end markup or a quoted attribute, e.g. a<b"c becomes
     * a&lt;b&quot;c. A null value is turned into the text "null" by toString, so a missing title,
     * src or width appears as that word.
     */
    private fun escapeHtml(value: String?): String {
        val text = value.toString()
        val sb = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Declared inner so its label builder can reach the outer escapeHtml; the tag takes its width
     * from this object and always sets height to auto, scaling with that width.
     */
    inner class ArticleImg(
        val height: String? = null,
        val ref: String? = null,
        val src: String? = null,
        val width: String? = null
    ) : Serializable {
        fun getImageLabel(): String {
            return ("<img src=\"" + escapeHtml(src) + "\" width=\"" + escapeHtml(width) + "\" height=\"auto\"/>")
        }
    }

    inner class ArticleVid(
        val coverPic: String? = null,
        val height: String? = null,
        val ref: String? = null,
        val src: String? = null,
        val width: String? = null
    ) : Serializable {

        /**
         * The tag gets a fixed full-width, 200-pixel-high box, native controls with downloading
         * hidden where browsers honor controlslist, and coverPic as the poster frame.
         */
        fun getVideoLabel(): String {
            return ("<video src=\"" + escapeHtml(src) + "\" width=\"100%\"" + " height=\"200\"" + " controls=\"controls\"" + " controlslist=\"nodownload\"" + " poster=\"" + escapeHtml(coverPic) + "\" preload=\"auto\"/>")
        }
    }

    /**
     * A data class, so two products with equal fields compare equal. Unlike the other nested
     * types, it needs no outer instance.
     */
    data class InteractionProduct(
        var id: String,
        var type: Int,
        var name: String,
        var coverPic: String, // 封面icon
        var userName: String? = null,
        val price: String? = null,
        val collNum: Int //收藏人数
    ) : Serializable

    /**
     * praiseNum, isPraise and isPlayAnimation are vars, so a like on a hot comment can be recorded
     * on the existing object.
     */
    inner class HotCommend(
        val id: String? = null,
        val content: String? = null,
        var praiseNum: Int = 0,
        val userId: String? = null,
        val userName: String? = null,
        var isPraise: Int, // 1赞过了 0没赞过
        var isPlayAnimation: Boolean,// 是否播放动画
    ) : Serializable
}
