/*
 * Holds the signed-in user as a mutable bean: 37 stored fields with plain getters and setters,
 * plus three nested reply parts that live only in memory and in the serialized copy. The long
 * constructor fills every stored field in one call and leaves those three parts null. The empty
 * constructor leaves every field at its default for the setters to fill. Attach is reused inside
 * Entity, so a third-party login reply can carry its own message. No getter or setter checks or
 * converts a value; each one passes nulls and list objects through unchanged.
 */
package com.dralania.mokeng.app.data.entity;

import com.dralania.mokeng.app.dao.MedalConverter;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user, as returned by the user routes (login, /user/info, ...). It is a greenDAO
 * entity (table USER_INFO, see app/dao/UserInfoDao) and is also stored Java-serialized in
 * SharedPreferences under "SP_UserInfo", hence Serializable. The 37 columns below keep the order of
 * UserInfoDao's constructor call. attach, entity and union are parts of some replies that are not
 * stored in the table: attach is the message of a login reply (state 1/2/4 with content), entity
 * the third-party account of a WeChat/Alipay/one-click login reply (with isBand telling whether it
 * is bound to a phone), union the user's alliance.
 */
// Fully qualified: the nested class Entity below would otherwise clash with the annotation.
@org.greenrobot.greendao.annotation.Entity
public class UserInfo implements Serializable {

    /**
     * Kept fixed so that a UserInfo serialized before a compatible change, such as an added field,
     * still reads back. Changing this number makes the stored copy fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String address;
    private String avatar;
    /**
     * Plain int fields like this one and the counters below read 0 when never set, so a 0 cannot
     * be told apart from a value the reply left out.
     */
    private int flag;
    /**
     * Boxed, so null means unset. A caller that assigns it to an int unboxes it and throws
     * NullPointerException on null.
     */
    private Integer gender;
    /**
     * Marks id as the key column of the table; the other stored fields are plain columns.
     */
    @Id
    private String id;
    private String mobile;
    private String nickName;
    private int pushSwitch;
    private int role;
    private String targetId;
    private String birthday;
    private String intro;
    private int followNum;
    private int fansNum;
    private int isFollow;
    private String token;
    private String ryToken;
    private String uniqueId;
    private int isBand;
    private String inviteCode;
    /**
     * MedalConverter maps the whole list to one String column and back, so the medal URLs get no
     * table of their own.
     */
    @Convert(converter = MedalConverter.class, columnType = String.class)
    private List<String> medalUrls;
    private int vipLevel;
    private int vipScore;
    private int useVipScore;
    private String bgPicUrl;
    private int admin;
    private int superVip;
    private int soldNum;
    private int boughtNum;
    private String avatarFrame;
    /**
     * money, diamond and oqNum are Double for the same reason as gender: null stays distinct from
     * 0.0, and arithmetic on them needs a null check first.
     */
    private Double money;
    private int mokengCoin;
    private int homeSecret;
    private int isRegister;
    private Double diamond;
    private int isBandAuth;
    private Double oqNum;

    /**
     * This is greenDAO's Transient, not Java's transient keyword. These three fields get no
     * column, so they are absent from the table, but Java serialization still writes them into the
     * SharedPreferences copy.
     */
    @Transient
    private Attach attach;
    @Transient
    private Entity entity;
    @Transient
    private Union union;

    /**
     * Leaves every int at 0 and every object field, the boxed numbers included, at null until the
     * setters run.
     */
    public UserInfo() {
    }

    /**
     * Takes the stored columns in field order, from address to oqNum. A new column must go at the
     * same position here and in the DAO's call. Otherwise values land in the wrong fields, and
     * there is no compile error when the neighbouring parameter types match.
     */
    public UserInfo(String address,
            String avatar,
            int flag,
            Integer gender,
            String id,
            String mobile,
            String nickName,
            int pushSwitch,
            int role,
            String targetId,
            String birthday,
            String intro,
            int followNum,
            int fansNum,
            int isFollow,
            String token,
            String ryToken,
            String uniqueId,
            int isBand,
            String inviteCode,
            List<String> medalUrls,
            int vipLevel,
            int vipScore,
            int useVipScore,
            String bgPicUrl,
            int admin,
            int superVip,
            int soldNum,
            int boughtNum,
            String avatarFrame,
            Double money,
            int mokengCoin,
            int homeSecret,
            int isRegister,
            Double diamond,
            int isBandAuth,
            Double oqNum) {
        this.address = address;
        this.avatar = avatar;
        this.flag = flag;
        this.gender = gender;
        this.id = id;
        this.mobile = mobile;
        this.nickName = nickName;
        this.pushSwitch = pushSwitch;
        this.role = role;
        this.targetId = targetId;
        this.birthday = birthday;
        this.intro = intro;
        this.followNum = followNum;
        this.fansNum = fansNum;
        this.isFollow = isFollow;
        this.token = token;
        this.ryToken = ryToken;
        this.uniqueId = uniqueId;
        this.isBand = isBand;
        this.inviteCode = inviteCode;
        // Keeps the caller's list object itself, so later changes to that list show through
        // getMedalUrls.
        this.medalUrls = medalUrls;
        this.vipLevel = vipLevel;
        this.vipScore = vipScore;
        this.useVipScore = useVipScore;
        this.bgPicUrl = bgPicUrl;
        this.admin = admin;
        this.superVip = superVip;
        this.soldNum = soldNum;
        this.boughtNum = boughtNum;
        this.avatarFrame = avatarFrame;
        this.money = money;
        this.mokengCoin = mokengCoin;
        this.homeSecret = homeSecret;
        this.isRegister = isRegister;
        this.diamond = diamond;
        this.isBandAuth = isBandAuth;
        // attach, entity and union are not parameters, so they stay null after this constructor.
        this.oqNum = oqNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPushSwitch() {
        return pushSwitch;
    }

    public void setPushSwitch(int pushSwitch) {
        this.pushSwitch = pushSwitch;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRyToken() {
        return ryToken;
    }

    public void setRyToken(String ryToken) {
        this.ryToken = ryToken;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getIsBand() {
        return isBand;
    }

    public void setIsBand(int isBand) {
        this.isBand = isBand;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Returns the held list itself, not a copy. It is null when neither the constructor nor the
     * setter supplied one.
     */
    public List<String> getMedalUrls() {
        return medalUrls;
    }

    public void setMedalUrls(List<String> medalUrls) {
        this.medalUrls = medalUrls;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipScore() {
        return vipScore;
    }

    public void setVipScore(int vipScore) {
        this.vipScore = vipScore;
    }

    public int getUseVipScore() {
        return useVipScore;
    }

    public void setUseVipScore(int useVipScore) {
        this.useVipScore = useVipScore;
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getSuperVip() {
        return superVip;
    }

    public void setSuperVip(int superVip) {
        this.superVip = superVip;
    }

    public int getSoldNum() {
        return soldNum;
    }

    public void setSoldNum(int soldNum) {
        this.soldNum = soldNum;
    }

    public int getBoughtNum() {
        return boughtNum;
    }

    public void setBoughtNum(int boughtNum) {
        this.boughtNum = boughtNum;
    }

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public void setAvatarFrame(String avatarFrame) {
        this.avatarFrame = avatarFrame;
    }

    /**
     * Returns null when no balance was set, and unboxing that result without a check throws
     * NullPointerException.
     */
    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public int getMokengCoin() {
        return mokengCoin;
    }

    public void setMokengCoin(int mokengCoin) {
        this.mokengCoin = mokengCoin;
    }

    public int getHomeSecret() {
        return homeSecret;
    }

    public void setHomeSecret(int homeSecret) {
        this.homeSecret = homeSecret;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public Double getDiamond() {
        return diamond;
    }

    public void setDiamond(Double diamond) {
        this.diamond = diamond;
    }

    public int getIsBandAuth() {
        return isBandAuth;
    }

    public void setIsBandAuth(int isBandAuth) {
        this.isBandAuth = isBandAuth;
    }

    public Double getOqNum() {
        return oqNum;
    }

    public void setOqNum(Double oqNum) {
        this.oqNum = oqNum;
    }

    /**
     * Null for any UserInfo built by the long constructor, since attach has no column. It can be
     * non-null only on an object whose attach was set before use or before serialization.
     */
    public Attach getAttach() {
        return attach;
    }

    public void setAttach(Attach attach) {
        this.attach = attach;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public Union getUnion() {
        return union;
    }

    public void setUnion(Union union) {
        this.union = union;
    }

    /** The message of a login reply: state 1/2/4 with a text to show (2 also opens the lottery). */
    public static class Attach implements Serializable {

        /**
         * A nested Serializable object is written along with the outer one, so this UID must stay
         * fixed too for the stored copy to read back.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Stays 0 when the reply gives no state, which is none of the 1/2/4 cases the class
         * comment lists.
         */
        private int state;
        private String content;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * The third-party account of a WeChat, Alipay or one-click login reply. The app sets type
     * (0 Alipay, 2 WeChat) before handing it to the bind-phone page.
     */
    public static class Entity implements Serializable {

        /**
         * Kept fixed for the same reason as Attach's UID.
         */
        private static final long serialVersionUID = 1L;

        private String id;
        /**
         * Reads 0 until setType runs, and 0 is the Alipay code. A WeChat Entity therefore needs
         * setType(2) before it is handed to the bind-phone page.
         */
        private int type;
        /**
         * Reuses UserInfo.Attach, so the message of a third-party login reply has the same state
         * and content shape as the outer one.
         */
        private Attach attach;
        private String uniqueId;
        private String openId;
        private String avatar;
        private String nickName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Attach getAttach() {
            return attach;
        }

        public void setAttach(Attach attach) {
            this.attach = attach;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /** The alliance (chat group) of the user. */
    public static class Union implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * This is the only field, and Union defines no equals, so two Union objects with the same
         * id still compare by identity.
         */
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
