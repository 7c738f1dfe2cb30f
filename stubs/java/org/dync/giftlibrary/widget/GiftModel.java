/* Stand-in for GiftLibrary (org.dync.giftlibrary.widget): one gift sent by a user, only what the app calls. */
package org.dync.giftlibrary.widget;

/** Filled with chained setters and handed to GiftControl.loadGift. */
public class GiftModel {

    private String giftId;
    private int giftCount;
    private String sendUserId;
    private String sendUserName;
    private String sendUserPic;
    private long sendGiftTime;

    public GiftModel setGiftId(String giftId) {
        this.giftId = giftId;
        return this;
    }

    public String getGiftId() {
        return giftId;
    }

    public GiftModel setGiftCount(int giftCount) {
        this.giftCount = giftCount;
        return this;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public GiftModel setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
        return this;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public GiftModel setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
        return this;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public GiftModel setSendUserPic(String sendUserPic) {
        this.sendUserPic = sendUserPic;
        return this;
    }

    public String getSendUserPic() {
        return sendUserPic;
    }

    public GiftModel setSendGiftTime(long sendGiftTime) {
        this.sendGiftTime = sendGiftTime;
        return this;
    }

    public long getSendGiftTime() {
        return sendGiftTime;
    }
}
