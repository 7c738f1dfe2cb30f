/*
 * Stand-in for the app's backend: used only by the tests and the start command, never in the app.
 *
 * The routes that change the data: each changes the records in memory, so that the reads that
 * show them (the list, the detail, the user) show the change. apply returns DATA when the route's
 * payload from data.json is to be served as is, or else the payload to serve; it throws
 * BackendServer.Fail for a request that is plainly invalid (a wrong SMS code, not enough balance,
 * a bid below the current price).
 *
 * Orders: every route whose payload is "@OrderReturn" answers goPay 0, unless the request pays
 * nothing from the balance (it carries balanceMoney or diamondMoney, all of them 0): then the rest
 * is to be paid through Alipay or WeChat and goPay is 1, as it is for a product order that carries
 * neither (its balance switch is off). The routes that create an order
 * (/order/add..., /auctionSuccOrder/addOrder) also add it to the order list: state 201 (paid) or,
 * with goPay 1, 101 (waiting for payment). The routes of a stored order (delivery, renewal,
 * postage) answer goPay 1 while the balance paid is less than what is due.
 */
package com.dralania.mokeng.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Writes {
    /** Serve the route's payload from the data file. */
    static final Object DATA = new Object();

    private final Data d;

    Writes(Data d) {
        this.d = d;
    }

    Object apply(String key, BackendServer.Req r, Object route) {
        if (key.equals("POST /order/addWantOrder")) {
            // a fast sale into a buy demand (pId): the demand is accepted, and its order is the sale's
            set("BuyDemandDetail", "id", r.get("pId"), "state", 2L);
            set("BuyDemandOrder", "id", r.get("pId"), "state", 2L);
            Map<String, Object> ret = new LinkedHashMap<>(d.list("OrderReturn").get(0));
            ret.put("id", r.get("pId"));
            return ret;
        }
        if ("@OrderReturn".equals(route)) return order(key, r);
        switch (key) {
            // ---------------------------------------------------------------- sign-in and user
            case "POST /userConfig/sendCode":
                mobile(r);
                return null;
            case "POST /wxauth/checkBand":
            case "POST /aliauth/checkBand": {
                // the third-party account: WeChat's auth code or Alipay's user id stands for its openId
                String openId = r.has("user_id") ? r.get("user_id") : r.get("code");
                if (d.find("UserInfo.Entity", "openId", openId) != null) return "@UserInfo";
                Map<String, Object> u = new LinkedHashMap<>(d.list("UserInfo").get(0));
                Map<String, Object> e = new LinkedHashMap<>(d.list("UserInfo.Entity").get(0));
                e.put("openId", openId);
                e.put("uniqueId", openId);
                u.put("isBand", 0L);
                u.put("entity", e);
                return u;
            }
            case "POST /user/loginOrRegister":
            case "POST /user/bandUser": {
                mobile(r);
                if (!d.smsCode.equals(r.get("code"))) throw new BackendServer.Fail("401", "验证码错误");
                Map<String, Object> u = d.list("UserInfo").get(0);
                u.put("mobile", r.get("mobile"));
                if (r.has("openId")) {
                    Map<String, Object> e = new LinkedHashMap<>(d.list("UserInfo.Entity").get(0));
                    e.put("openId", r.get("openId"));
                    d.list("UserInfo.Entity").add(e);
                }
                return "@UserInfo";
            }
            case "POST /userBand/goBand": {
                // the payout account (0 Alipay, 21 WeChat) is bound from now on
                if (!r.has("uniqueId") || !r.has("type")) throw new BackendServer.Fail("401", "授权信息不完整");
                long type = (long) num(r.get("type"));
                d.list("UserBand").removeIf(b -> num(b.get("type")) == type);
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("type", type);
                b.put("isBand", 1L);
                d.list("UserBand").add(b);
                return DATA;
            }
            case "POST /user/editUser": {
                Map<String, Object> u = d.user(r);
                for (Map.Entry<String, String> e : r.p.entrySet()) {
                    if (u.containsKey(e.getKey()) && !"id".equals(e.getKey())) u.put(e.getKey(), typed(u.get(e.getKey()), e.getValue()));
                }
                return u;
            }
            case "POST /user/exchangeMoney": {
                Map<String, Object> u = d.user(r);
                double m = num(r.get("money"));
                if (m <= 0 || m > num(u.get("money"))) throw new BackendServer.Fail("406", "余额不足");
                u.put("money", num(u.get("money")) - m);
                u.put("diamond", num(u.get("diamond")) + m);
                return null;
            }
            case "POST /userDiamondRecord/exchangeUnionScore": {
                Map<String, Object> u = d.user(r);
                double m = num(r.get("diamond"));
                if (m <= 0 || m > num(u.get("diamond"))) throw new BackendServer.Fail("407", "钻石不足");
                u.put("diamond", num(u.get("diamond")) - m);
                for (Map<String, Object> x : d.list("UserDiamondInfo")) x.put("diamond", Data.str(u.get("diamond")));
                for (Map<String, Object> x : d.list("DiamondCash")) x.put("diamond", u.get("diamond"));
                return null;
            }
            case "POST /order3d/buy": {
                Map<String, Object> u = d.user(r);
                Map<String, Object> p = d.find("MuseumProduct", "id", r.get("pId"));
                double cost = (p == null ? 0 : num(p.get("price"))) * num(r.get("buyCounts"));
                if (p == null || cost <= 0) throw new BackendServer.Fail("401", "商品不存在");
                if (cost > num(u.get("diamond"))) throw new BackendServer.Fail("407", "钻石不足");
                u.put("diamond", num(u.get("diamond")) - cost);
                return null;
            }
            case "POST /userFreeLottery/obtainCode": {
                // a new code of the kind asked for (0 the free one, 1 for a share), not yet shown
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("code", "LOTTERY" + d.newId());
                c.put("isRead", 0L);
                c.put("type", (long) num(r.get("type")));
                c.put("userAvatar", d.user(r).get("avatar"));
                d.list("LotteryCode").add(c);
                return c.get("code");
            }
            // ---------------------------------------------------------------------- addresses
            case "POST /userAddress/saveOrUpdateAddress": {
                Map<String, Object> a = d.find("AddressInfo", "id", r.get("id"));
                if (a == null) {
                    a = new LinkedHashMap<>(d.list("AddressInfo").isEmpty() ? Map.of() : d.list("AddressInfo").get(0));
                    a.put("id", d.newId());
                    d.list("AddressInfo").add(a);
                }
                for (String k : new String[]{"reciver", "mobile", "areaAddress", "address"}) if (r.has(k)) a.put(k, r.get(k));
                a.put("fullAddress", a.get("areaAddress") + " " + a.get("address"));
                a.put("isDefault", r.has("isDefault") ? (long) num(r.get("isDefault")) : 0L);
                if (num(a.get("isDefault")) == 1) for (Map<String, Object> o : d.list("AddressInfo")) if (o != a) o.put("isDefault", 0L);
                return null;
            }
            case "POST /userAddress/deleteAddress":
                remove("AddressInfo", "id", r.get("id"));
                return null;
            // ------------------------------------------------------------ follow and collect
            case "POST /userRelation/follow": {
                String t = r.get("targetId");
                boolean now = remove("FocusInfo", "targetId", t) == 0;
                if (now) {
                    Map<String, Object> f = new LinkedHashMap<>(d.list("FocusInfo").isEmpty() ? d.list("Fans").get(0) : d.list("FocusInfo").get(0));
                    Map<String, Object> u = d.find("UserInfo", "id", t);
                    if (u == null) u = d.find("Fans", "targetId", t);
                    f.put("id", t);
                    f.put("targetId", t);
                    f.put("nickName", u != null ? u.get("nickName") : "用户" + t);
                    if (u != null) f.put("avatar", u.get("avatar"));
                    f.put("isFollow", 1L);
                    d.list("FocusInfo").add(f);
                }
                set("Fans", "targetId", t, "isFollow", now ? 1L : 0L);
                set("UserInfo", "id", t, "isFollow", now ? 1L : 0L);
                d.user(r).put("followNum", (long) d.list("FocusInfo").size());
                return now ? 1L : 0L;
            }
            case "GET /product/getList": {
                // the market's listings priced within priceRange ("low-high", a 0 bound is open); sort 3
                // dearest first, 4 cheapest first, otherwise as kept
                List<Map<String, Object>> all = d.list("ProductInfo");
                String[] range = (r.has("priceRange") ? r.get("priceRange") : "0-0").split("-", 2);
                double low = num(range[0]), high = range.length > 1 ? num(range[1]) : 0;
                List<Integer> idx = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    double price = num(all.get(i).get("presentPrice"));
                    if (price >= low && (high == 0 || price <= high)) idx.add(i);
                }
                long sort = (long) num(r.get("sort"));
                if (sort == 3 || sort == 4) idx.sort((x, y) -> (sort == 4 ? 1 : -1) * Double.compare(num(all.get(x).get("presentPrice")), num(all.get(y).get("presentPrice"))));
                return new Data.Some("ProductInfo", idx);
            }
            case "GET /prototype/v2/getList": {
                // the protos of the classifyIds chosen ([{id, type}], any of them) priced within priceRange
                // ("low-high", a 0 bound is open); sort 3 dearest first, 4 cheapest first, otherwise as kept
                List<Map<String, Object>> all = d.list("ProtoInfo");
                String[] range = (r.has("priceRange") ? r.get("priceRange") : "0-0").split("-", 2);
                double low = num(range[0]), high = range.length > 1 ? num(range[1]) : 0;
                List<String> classes = new ArrayList<>();
                if (r.has("classifyIds")) for (Object o : (List<Object>) Json.parse(r.get("classifyIds"))) classes.add(Data.str(((Map<String, Object>) o).get("id")));
                List<Integer> idx = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    double price = num(all.get(i).get("price"));
                    boolean inClass = classes.isEmpty() || classes.stream().anyMatch(java.util.Arrays.asList(Data.str(all.get(i).get("classifyIds")).split(","))::contains);
                    if (inClass && price >= low && (high == 0 || price <= high)) idx.add(i);
                }
                long sort = (long) num(r.get("sort"));
                if (sort == 3 || sort == 4) idx.sort((x, y) -> (sort == 4 ? 1 : -1) * Double.compare(num(all.get(x).get("price")), num(all.get(y).get("price"))));
                return new Data.Some("ProtoInfo", idx);
            }
            case "GET /prototype/v2/info": {
                // the detail of the proto asked for, at the position of its record
                List<Map<String, Object>> protos = d.list("ProtoInfo"), beans = d.list("ProtoInfoBean");
                for (int i = 0; i < protos.size(); i++) {
                    if (!protos.get(i).get("id").equals(r.get("id"))) continue;
                    Map<String, Object> bean = new LinkedHashMap<>(beans.get(Math.min(i, beans.size() - 1)));
                    bean.put("protoInfo", protos.get(i));
                    return bean;
                }
                throw new BackendServer.Fail("401", "该原型不存在或已下架");
            }
            case "POST /userCollect/addColl": {
                String t = r.get("targetId");
                boolean now = remove("HistoryBrowse", "id", t) == 0;
                if (now) {
                    Map<String, Object> h = new LinkedHashMap<>(d.list("HistoryBrowse").get(0));
                    Map<String, Object> p = d.find("ProtoInfo", "id", t);
                    if (p == null) p = d.find("ProductInfo", "id", t);
                    h.put("id", t);
                    if (p != null) {
                        h.put("name", p.get("name"));
                        h.put("price", Data.str(p.containsKey("price") ? p.get("price") : p.get("presentPrice")));
                    }
                    h.put("isColl", 1L);
                    d.list("HistoryBrowse").add(0, h);
                }
                for (String n : new String[]{"ProtoInfo", "ProductInfo", "Product", "BuyDemandDetail"}) {
                    Map<String, Object> p = d.find(n, "id", t);
                    if (p == null) continue;
                    p.put("isColl", now ? 1L : 0L);
                    if (p.containsKey("collNum")) p.put("collNum", (long) Math.max(0, num(p.get("collNum")) + (now ? 1 : -1)));
                }
                return now ? 1L : 0L;
            }
            // ------------------------------------------------------------ replies (comments)
            case "POST /reply/addReply": {
                Map<String, Object> u = d.user(r);
                Map<String, Object> x = new LinkedHashMap<>(d.list("Reply").get(0));
                x.put("id", d.newId());
                // an answer to an answer (level 2) joins the thread of the answer it is to
                Map<String, Object> to = d.find("Reply", "id", r.get("targetId"));
                x.put("targetId", "2".equals(r.get("level")) && to != null ? to.get("targetId") : r.get("targetId"));
                x.put("content", r.has("content") ? r.get("content") : "");
                x.put("isPraise", 0L);
                x.put("praiseNum", 0L);
                x.put("replyNum", 0L);
                x.put("createTimeStamp", System.currentTimeMillis());
                List<Object> pics = new ArrayList<>();
                if (r.has("imgUrl")) for (String s : r.get("imgUrl").split(",")) if (!s.isEmpty()) pics.add(s);
                x.put("picUrls", pics);
                x.put("smallUrls", new ArrayList<>(pics));
                x.put("videoUrl", r.has("videoUrl") ? r.get("videoUrl") : "");
                x.put("userId", u.get("id"));
                x.put("userName", u.get("nickName"));
                x.put("userAvatar", u.get("avatar"));
                d.list("Reply").add(0, x);
                Map<String, Object> parent = d.find("Reply", "id", r.get("targetId"));
                if (parent != null) parent.put("replyNum", (long) num(parent.get("replyNum")) + 1);
                return null;
            }
            case "POST /reply/deleteReply":
                remove("Reply", "id", r.get("id"));
                return null;
            case "POST /praise/addPraise": {
                // type 1 likes a news item when there is one of that id, else a reply
                Map<String, Object> x = "1".equals(r.get("type")) ? d.find("NewsInfo", "id", r.get("targetId")) : null;
                if (x == null) x = d.find("Reply", "id", r.get("targetId"));
                if (x != null) {
                    boolean now = num(x.get("isPraise")) != 1;
                    x.put("isPraise", now ? 1L : 0L);
                    x.put("praiseNum", (long) Math.max(0, num(x.get("praiseNum")) + (now ? 1 : -1)));
                }
                return null;
            }
            // ------------------------------------------------------------------------ orders
            case "GET /order/getList":
            case "GET /order/getBusinessList":
                return orderList(r);
            case "GET /order/cancelOrder":
                set("OrderDetail", "id", r.get("id"), "state", 901L);
                return null;
            case "GET /order/confirmOrder":
                set("OrderDetail", "id", r.get("id"), "state", 301L);
                return null;
            case "GET /order/deleteOrder":
                remove("OrderDetail", "id", r.get("id"));
                return null;
            case "POST /orderComment/addComment":
            case "POST /orderComment/addCommentV2":
                set("OrderDetail", "id", r.get("orderId"), "state", 311L);
                return null;
            case "POST /order/editOrder": {
                String ids = r.has("orderIds") ? r.get("orderIds") : r.get("id");
                if (ids != null) for (String id : ids.split(",")) {
                    Map<String, Object> o = d.find("OrderDetail", "id", id.trim());
                    if (o == null) continue;
                    address(o, r.get("addressId"));
                    if (r.has("remark")) o.put("remark", r.get("remark"));
                    if (r.has("remindMobile")) o.put("remindMobile", r.get("remindMobile"));
                }
                return null;
            }
            case "POST /order/delivery": {
                Map<String, Object> o = d.find("OrderDetail", "id", r.get("id"));
                if (o != null) {
                    o.put("state", 211L);
                    if (r.has("expressCode")) o.put("expressCode", r.get("expressCode"));
                    if (r.has("expressCompany")) o.put("expressCompany", r.get("expressCompany"));
                }
                // a sold auction's order: the seller's bond waits for the buyer's receipt
                set("AuctionBond2", "orderId", r.get("id"), "state", 4L);
                return null;
            }
            case "POST /orderRefund/applyRefund":
            case "POST /orderRefund/editRefund": {
                Map<String, Object> f = d.find("OrderRefundDetail", "orderId", r.get("orderId"));
                if (f == null && r.has("refundId")) f = d.find("OrderRefundDetail", "id", r.get("refundId"));
                if (f == null) {
                    f = new LinkedHashMap<>(d.list("OrderRefundDetail").get(0));
                    f.put("id", d.newId());
                    f.put("orderId", r.get("orderId"));
                    d.list("OrderRefundDetail").add(f);
                }
                f.put("state", 10L);
                for (String k : new String[]{"refundReason", "refundExplain", "refundImg"}) if (r.has(k)) f.put(k, r.get(k));
                set("OrderDetail", "id", Data.str(f.get("orderId")), "state", 401L);
                return null;
            }
            case "POST /orderRefund/cancelRefund":
                return refund(r, 0L, 201L);
            case "POST /orderRefund/agreeRefund":
                return refund(r, 30L, 411L);
            case "POST /orderRefund/refuseRefund": {
                Map<String, Object> f = d.find("OrderRefundDetail", "id", r.get("refundId"));
                if (f != null) for (String k : new String[]{"refuseReason", "refuseExplain", "refuseImg"}) if (r.has(k)) f.put(k, r.get(k));
                return refund(r, 20L, 201L);
            }
            case "POST /orderAfterSale/applyAfterSale": {
                Map<String, Object> o = d.find("OrderDetail", "id", r.get("orderId"));
                if (o == null) throw new BackendServer.Fail("401", "订单不存在");
                Map<String, Object> a = d.find("AfterSaleInfo", "orderId", r.get("orderId"));
                if (a == null) {
                    a = new LinkedHashMap<>(d.list("AfterSaleInfo").get(0));
                    a.put("orderId", r.get("orderId"));
                    d.list("AfterSaleInfo").add(a);
                }
                // the request shows the order's item; the order's after-sale is then in progress (20)
                a.put("pName", o.get("pName"));
                a.put("pNum", o.get("buyCounts"));
                a.put("pPrice", o.get("orderMoney"));
                a.put("pCoverPic", o.get("coverPic"));
                o.put("afterSaleState", 20L);
                if (r.has("reason")) a.put("reason", r.get("reason"));
                List<Object> pics = new ArrayList<>();
                if (r.has("imgUrl")) for (String s : r.get("imgUrl").split(",")) if (!s.isEmpty()) pics.add(s);
                a.put("picUrls", pics);
                return null;
            }
            case "POST /orderGift/give": {
                Map<String, Object> g = new LinkedHashMap<>(d.list("GiftInfo").get(0));
                String code = "GIFT" + d.newId();
                g.put("id", d.newId());
                g.put("code", code);
                g.put("state", 0L);
                g.put("orderId", r.get("orderId"));
                d.list("GiftInfo").add(0, g);
                return code;
            }
            // ------------------------------------------------------------ collectibles cabinet
            case "POST /proVipCode/bindVipCode": {
                // the code binds the cabinet item it belongs to (of the given order, if one is named)
                Map<String, Object> p = d.find("PropertyInfo", "vipCode", r.get("vipCode"));
                if (p == null || (r.has("orderId") && !r.get("orderId").equals(Data.str(p.get("orderId")))))
                    throw new BackendServer.Fail("401", "激活码无效");
                if (num(p.get("state")) != 1) throw new BackendServer.Fail("401", "激活码已被绑定");
                p.put("state", 2L);
                return null;
            }
            case "POST /product/addAuthProduct": {
                // a bound item goes on sale: it shows as in transfer at the asked price
                Map<String, Object> p = d.find("PropertyInfo", "vipCodeId", r.get("vipCodeId"));
                if (p == null || num(p.get("state")) != 2) throw new BackendServer.Fail("401", "该藏品不可转让");
                p.put("state", 3L);
                p.put("transferPrice", num(r.get("presentPrice")));
                return null;
            }
            case "POST /orderGift/delete":
                remove("GiftInfo", "id", r.get("id"));
                return "";
            case "POST /orderGift/receive": {
                Map<String, Object> g = d.find("GiftInfo", "code", r.get("code"));
                if (g == null) throw new BackendServer.Fail("401", "礼品码无效");
                if (num(g.get("state")) != 0) throw new BackendServer.Fail("401", "礼品码已被领取");
                g.put("state", 1L);
                return DATA;
            }
            case "POST /vipCouponConfig/exchange": {
                Map<String, Object> c = d.find("IntegralCoupon", "id", r.get("couponId"));
                if (c == null) throw new BackendServer.Fail("401", "卡券不存在");
                Map<String, Object> u = d.user(r);
                if (num(c.get("score")) > num(u.get("useVipScore"))) throw new BackendServer.Fail("401", "积分不足");
                u.put("useVipScore", (long) (num(u.get("useVipScore")) - num(c.get("score"))));
                Map<String, Object> got = new LinkedHashMap<>(d.list("CouponInfo").get(0));
                got.put("id", d.newId());
                got.put("type", c.get("couponType"));
                got.put("couponName", c.get("name"));
                got.put("amount", c.get("amount"));
                d.list("CouponInfo").add(0, got);
                return null;
            }
            case "POST /userCoupon/useDiamond": {
                Map<String, Object> c = d.find("CouponInfo", "id", r.get("targetId"));
                if (c == null || num(c.get("type")) != 1) throw new BackendServer.Fail("401", "卡券不可用");
                d.list("CouponInfo").remove(c);
                Map<String, Object> u = d.user(r);
                u.put("diamond", num(u.get("diamond")) + num(c.get("amount")));
                return null;
            }
            case "POST /redPacket/putPacket": {
                // a red packet in a chat room: its diamonds leave the sender's
                Map<String, Object> u = d.user(r);
                if (num(r.get("diamond")) > num(u.get("diamond"))) throw new BackendServer.Fail("407", "钻石不足");
                u.put("diamond", num(u.get("diamond")) - num(r.get("diamond")));
                return null;
            }
            // ------------------------------------------------------------ cabinet and card albums
            case "POST /order/confirmRecover": {
                // the items leave the cabinet: consigned (type 0) for their recoverMoney in the balance,
                // exchanged (type 1) for their recoverDiamond in the diamonds
                List<Map<String, Object>> items = new ArrayList<>();
                for (String id : String.valueOf(r.get("orderId")).split(",")) {
                    Map<String, Object> c = d.find("BlindBoxCabinet", "id", id.trim());
                    if (c == null) throw new BackendServer.Fail("401", "商品已不在盒柜中");
                    items.add(c);
                }
                boolean diamond = num(r.get("type")) == 1;
                Map<String, Object> u = d.user(r);
                for (Map<String, Object> c : items) {
                    d.list("BlindBoxCabinet").remove(c);
                    String k = diamond ? "diamond" : "money";
                    u.put(k, num(u.get(k)) + num(c.get(diamond ? "recoverDiamond" : "recoverMoney")));
                }
                return null;
            }
            case "POST /order/countCardRecoverMoney":
                return cards(r, false, null);
            case "POST /order/cardRecover":
                return cards(r, true, num(r.get("type")) == 1 ? "diamond" : "money");
            // ------------------------------------------------------------ wants and reserves
            case "POST /productWant/addWant": {
                // the bond, the price times the sku's bond rate, is taken from the balance
                Map<String, Object> u = d.user(r);
                double bond = bond(r.get("skuId"), r.get("price"));
                if (bond > num(u.get("money"))) throw new BackendServer.Fail("406", "余额不足");
                u.put("money", num(u.get("money")) - bond);
                Map<String, Object> w = new LinkedHashMap<>(d.list("BuyDemandOrder").get(0));
                w.put("id", d.newId());
                for (String k : new String[]{"protoId", "skuId", "price", "type"}) if (r.has(k)) w.put(k, typed(w.get(k), r.get(k)));
                w.put("state", 1L);
                d.list("BuyDemandOrder").add(0, w);
                // the demand is listed as the caller's
                Map<String, Object> x = new LinkedHashMap<>(d.list("BuyDemandDetail").get(0));
                for (String k : new String[]{"id", "protoId", "skuId", "price", "type"}) x.put(k, typed(x.get(k), Data.str(w.get(k))));
                x.put("baseSkuId", x.get("skuId"));
                x.put("userId", u.get("id"));
                x.put("userName", u.get("nickName"));
                x.put("state", 1L);
                x.put("dayLimit", (long) num(r.get("dayLimit")));
                x.put("createTimeStamp", System.currentTimeMillis());
                d.list("BuyDemandDetail").add(0, x);
                return w.get("id");
            }
            case "POST /productWant/editPrice": {
                if (!r.has("id")) throw new BackendServer.Fail("401", "缺少求购 id");
                // the bond follows the price: the difference is taken from the balance or returned to it
                Map<String, Object> x = d.find("BuyDemandDetail", "id", r.get("id"));
                if (x != null) {
                    Map<String, Object> u = d.user(r);
                    u.put("money", num(u.get("money")) - bond(Data.str(x.get("skuId")), r.get("price")) + bond(Data.str(x.get("skuId")), Data.str(x.get("price"))));
                    if (r.has("dayLimit")) x.put("dayLimit", (long) num(r.get("dayLimit")));
                }
                set("BuyDemandOrder", "id", r.get("id"), "price", r.get("price"));
                set("BuyDemandDetail", "id", r.get("id"), "price", r.get("price"));
                return r.get("id");
            }
            case "GET /productWant/getList":
            case "GET /productWant/info": {
                // what the caller may do with a demand: edit or withdraw its own (2), sell into another's
                // open one (1), nothing once it is closed (3); the list holds the open demands, of the
                // proto or sku asked for
                String me = Data.str(d.user(r).get("id"));
                List<Map<String, Object>> all = d.list("BuyDemandDetail");
                List<Integer> open = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    Map<String, Object> x = all.get(i);
                    boolean isOpen = num(x.get("state")) == 1;
                    x.put("canSell", !isOpen ? 3L : me.equals(Data.str(x.get("userId"))) ? 2L : 1L);
                    if (isOpen && (!r.has("protoId") || r.get("protoId").equals(Data.str(x.get("protoId"))))
                            && (!r.has("skuId") || r.get("skuId").equals(Data.str(x.get("skuId"))))) open.add(i);
                }
                return key.equals("GET /productWant/info") ? DATA : new Data.Some("BuyDemandDetail", open);
            }
            case "GET /productWant/wantInfo": {
                // the sku's page with the caller's balance; for an edit, the demand's price, bond and days
                Map<String, Object> info = d.find("BuyDemandPageInfo", "skuId", r.get("skuId"));
                if (info == null) throw new BackendServer.Fail("401", "该规格暂不可求购");
                Map<String, Object> p = new LinkedHashMap<>(info);
                p.put("type", (long) num(r.get("type")));
                p.put("userMoney", num(d.user(r).get("money")));
                Map<String, Object> w = d.find("BuyDemandDetail", "id", r.get("wantId"));
                if (w != null) {
                    p.put("oldPrice", num(w.get("price")));
                    p.put("oldBondPrice", bond(r.get("skuId"), Data.str(w.get("price"))));
                    p.put("oldDayLimit", (long) num(w.get("dayLimit")));
                }
                return p;
            }
            case "GET /product/transInfo": {
                // a spot or transfer listing, with the open buy demands for its sku
                for (Map<String, Object> t : d.list("TransAndSpot")) {
                    @SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) t.get("product");
                    if (!Data.str(p.get("id")).equals(r.get("pId"))) continue;
                    List<Map<String, Object>> all = d.list("BuyDemandDetail");
                    List<Integer> want = new ArrayList<>();
                    for (int i = 0; i < all.size(); i++) {
                        if (num(all.get(i).get("state")) == 1 && Data.str(p.get("baseSkuId")).equals(Data.str(all.get(i).get("skuId")))) want.add(i);
                    }
                    Map<String, Object> out = new LinkedHashMap<>(t);
                    out.put("wantList", new Data.Some("BuyDemandDetail", want));
                    return out;
                }
                throw new BackendServer.Fail("401", "该商品不存在或已下架");
            }
            case "POST /product/offShelf": {
                // its owner takes a listing down: a resale item or a spot or transfer listing
                String me = Data.str(d.user(r).get("id"));
                List<Map<String, Object>> listings = new ArrayList<>(d.list("Trans"));
                for (Map<String, Object> t : d.list("TransAndSpot")) listings.add((Map<String, Object>) t.get("product"));
                boolean mine = false;
                for (Map<String, Object> p : listings) {
                    if (!Data.str(p.get("id")).equals(r.get("pId")) || !Data.str(p.get("userId")).equals(me)) continue;
                    p.put("state", 0L);
                    mine = true;
                }
                if (!mine) throw new BackendServer.Fail("401", "只能下架自己的商品");
                return null;
            }
            case "POST /productWant/delete":
                remove("BuyDemandOrder", "id", r.get("id"));
                remove("BuyDemandDetail", "id", r.get("id"));
                return null;
            case "POST /productWant/giveUp":
                set("BuyDemandOrder", "id", r.get("id"), "state", 3L);
                set("BuyDemandDetail", "id", r.get("id"), "state", 3L);
                return null;
            case "GET /productWant/getOrderList": {
                // type 0: the demands still open (bidding, or accepted and to be paid); type 1: the rest
                if (!r.has("type")) return DATA;
                List<Map<String, Object>> all = d.list("BuyDemandOrder");
                List<Integer> idx = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    double s = num(all.get(i).get("state"));
                    if ((s == 1 || s == 2) == (num(r.get("type")) == 0)) idx.add(i);
                }
                return new Data.Some("BuyDemandOrder", idx);
            }
            case "POST /userProReserve/cancel":
                remove("ReserveInfo", "reserveId", r.get("reserveId"));
                return null;
            case "POST /userProReserve/reserveRead":
                set("ReserveInfo", "reserveId", r.get("reserveId"), "stateText", "已读");
                return null;
            case "GET /common/checkVersion": {
                // an update is offered when the newest version is above the app's own ("ver" header)
                Map<String, Object> v = new LinkedHashMap<>(d.list("VersionInfo").get(0));
                String[] now = Data.str(v.get("nowNewVersion")).split("\\."), app = String.valueOf(r.header("ver")).split("\\.");
                int cmp = 0;
                for (int i = 0; cmp == 0 && i < Math.max(now.length, app.length); i++) {
                    cmp = Integer.compare(i < now.length ? Integer.parseInt(now[i]) : 0, i < app.length && app[i].matches("\\d+") ? Integer.parseInt(app[i]) : 0);
                }
                v.put("isUpdate", cmp > 0);
                return v;
            }
            case "GET /userProReserve/getReserveList": {
                // type 0: still drawing (state 0), 1: won (state 1), 2: all
                long type = r.has("type") ? (long) num(r.get("type")) : 2;
                if (type != 0 && type != 1) return DATA;
                List<Integer> idx = new ArrayList<>();
                List<Map<String, Object>> all = d.list("ReserveInfo");
                for (int i = 0; i < all.size(); i++) if (num(all.get(i).get("state")) == type) idx.add(i);
                return new Data.Some("ReserveInfo", idx);
            }
            case "POST /pushSwitch/editSwitch": {
                // a group sets itself and its items, an item only itself
                if (!r.has("id")) throw new BackendServer.Fail("401", "缺少开关 id");
                Long st = (long) num(r.get("status"));
                for (Map<String, Object> s : d.list("SwitchInfo")) {
                    boolean group = r.get("id").equals(Data.str(s.get("id")));
                    if (group) s.put("status", st);
                    for (Object c : (List<?>) s.get("child")) {
                        @SuppressWarnings("unchecked") Map<String, Object> item = (Map<String, Object>) c;
                        if (group || r.get("id").equals(Data.str(item.get("id")))) item.put("status", st);
                    }
                }
                return null;
            }
            // ------------------------------------------------------------ frames and props
            case "POST /avatarFrame/buyFrame":
                set("Frame", "id", r.get("frameId"), "isGet", 1L);
                return null;
            case "POST /avatarFrame/chooseFrame": {
                for (Map<String, Object> f : d.list("Frame")) {
                    boolean on = Data.str(f.get("id")).equals(r.get("frameId"));
                    f.put("isWear", on ? 1L : 0L);
                    if (on) d.user(r).put("avatarFrame", f.get("realImg"));
                }
                return null;
            }
            case "POST /userProp/buy": {
                Map<String, Object> mine = d.find("MyPropInfo", "propId", r.get("propId"));
                long n = r.has("num") ? (long) num(r.get("num")) : 1;
                if (mine != null) {
                    mine.put("num", (long) num(mine.get("num")) + n);
                } else {
                    Map<String, Object> p = d.find("PropInfo", "propId", r.get("propId"));
                    if (p == null) throw new BackendServer.Fail("401", "道具不存在");
                    mine = new LinkedHashMap<>(p);
                    mine.put("num", n);
                    d.list("MyPropInfo").add(mine);
                }
                return null;
            }
            case "POST /userProp/use": {
                Map<String, Object> mine = d.find("MyPropInfo", "propId", r.get("propId"));
                if (mine == null) throw new BackendServer.Fail("401", "没有这个道具");
                mine.put("num", (long) num(mine.get("num")) - 1);
                if (num(mine.get("num")) <= 0) d.list("MyPropInfo").remove(mine);
                return null;
            }
            // ------------------------------------------------------------ auctions and products
            case "POST /auction/addAuction": {
                String id = d.newId();
                Map<String, Object> a = new LinkedHashMap<>(d.list("Auction").get(0));
                a.put("id", id);
                if (r.has("startPrice")) a.put("nowPrice", num(r.get("startPrice")));
                if (r.has("name")) a.put("name", r.get("name"));
                d.list("Auction").add(0, a);
                Map<String, Object> my = new LinkedHashMap<>(d.list("AuctionMy").get(0));
                my.put("id", id);
                if (r.has("startPrice")) my.put("startPrice", num(r.get("startPrice")));
                if (r.has("name")) my.put("name", r.get("name"));
                my.put("roleType", 1L);
                my.put("state", 0L);
                d.list("AuctionMy").add(0, my);
                // its detail: the caller's own auction (type 1), under review (state 3) until the bond is paid
                Map<String, Object> info = new LinkedHashMap<>(d.list("AuctionInfo").get(0));
                info.put("id", id);
                info.put("type", 1L);
                info.put("state", 3L);
                info.put("userId", d.user(r).get("id"));
                info.put("userName", d.user(r).get("nickName"));
                for (String k : new String[]{"name", "intro"}) if (r.has(k)) info.put(k, r.get(k));
                for (String k : new String[]{"startPrice", "incrPrice"}) if (r.has(k)) info.put(k, num(r.get(k)));
                info.put("nowPrice", info.get("startPrice"));
                if (r.has("bannerPic")) info.put("bannerPic", r.get("bannerPic"));
                d.list("AuctionInfo").add(info);
                Map<String, Object> detail = new LinkedHashMap<>(d.list("AuctionDetail").get(0));
                detail.put("id", id);
                d.list("AuctionDetail").add(detail);
                Map<String, Object> res = new LinkedHashMap<>(d.list("AuctionNewResult").get(0));
                res.put("id", id);
                return res;
            }
            case "GET /auction/getList": {
                // priceSort 1 cheapest first, 2 dearest first; otherwise newest first, as kept
                List<Map<String, Object>> all = d.list("Auction");
                List<Integer> idx = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) idx.add(i);
                long sort = (long) num(r.get("priceSort"));
                if (sort == 1 || sort == 2) idx.sort((x, y) -> (sort == 1 ? 1 : -1) * Double.compare(num(all.get(x).get("nowPrice")), num(all.get(y).get("nowPrice"))));
                return new Data.Some("Auction", idx);
            }
            case "GET /auction/getSelfList": {
                // the caller's auctions as a bidder (roleType 0) or seller (1), by the tab's states (type);
                // a bidder's type 4 is all of them
                long role = (long) num(r.get("roleType"));
                int type = r.has("type") ? (int) num(r.get("type")) : 4;
                long[][] tabs = role == 1 ? new long[][]{{0}, {1}, {4}, {5}, {2, 6}} : new long[][]{{0}, {1}, {2}, {3}, {0, 1, 2, 3}};
                List<Map<String, Object>> all = d.list("AuctionMy");
                List<Integer> idx = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    if (num(all.get(i).get("roleType")) != role) continue;
                    for (long st : tabs[Math.max(0, Math.min(type, 4))]) if (num(all.get(i).get("state")) == st) idx.add(i);
                }
                return new Data.Some("AuctionMy", idx);
            }
            case "POST /auction/givePrice": {
                Map<String, Object> a = d.find("AuctionInfo", "id", r.get("pId"));
                if (a == null) a = d.list("AuctionInfo").get(0);
                double p = num(r.get("price"));
                if (p <= num(a.get("nowPrice"))) throw new BackendServer.Fail("402", "出价需高于当前价");
                a.put("nowPrice", p);
                set("Auction", "id", r.get("pId"), "nowPrice", p);
                return null;
            }
            case "POST /userRemindRecord/setRemind": {
                // type 0 an auction, 1 a special; each call turns the reminder over and answers its new state
                Map<String, Object> t = d.find("1".equals(r.get("type")) ? "AuctionSubject" : "AuctionInfo", "id", r.get("targetId"));
                if (t == null) throw new BackendServer.Fail("401", "没有这场拍卖");
                t.put("isRemind", num(t.get("isRemind")) == 1 ? 0L : 1L);
                return t.get("isRemind");
            }
            case "POST /auction/offShelves":
                set("Auction", "id", r.get("id"), "state", 0L);
                set("AuctionMy", "id", r.get("id"), "state", 0L);
                return null;
            case "POST /product/editProduct": {
                Map<String, Object> p = d.find("Product", "id", r.get("id"));
                if (p != null) for (Map.Entry<String, String> e : r.p.entrySet()) {
                    if (p.containsKey(e.getKey()) && !"id".equals(e.getKey())) p.put(e.getKey(), typed(p.get(e.getKey()), e.getValue()));
                }
                if (p != null && r.has("picUrls")) p.put("bannerPic", r.get("picUrls"));
                return null;
            }
            case "POST /product/offShelves":
            case "POST /product/adminOffproduct":
                set("Product", "id", r.get("id"), "state", 0L);
                return null;
            case "GET /magicRank/getRankList": {
                // type 0 the week's ranking, 1 the total one: the MoLiRank record at that position, its own
                // rank the MoLiRankInfo record at the same position
                List<Map<String, Object>> ranks = d.list("MoLiRank"), infos = d.list("MoLiRankInfo");
                int at = (int) Math.min(num(r.get("type")), ranks.size() - 1);
                Map<String, Object> out = new LinkedHashMap<>(ranks.get(at));
                if ("@MoLiRankInfo".equals(out.get("myRank"))) out.put("myRank", infos.get(Math.min(at, infos.size() - 1)));
                return out;
            }
            default:
                return DATA;
        }
    }

    // -------------------------------------------------------------------------------- orders

    private Object order(String key, BackendServer.Req r) {
        Map<String, Object> u = d.user(r);
        boolean paysByBalance = !(r.p.containsKey("balanceMoney") || r.p.containsKey("diamondMoney"));
        double balance = num(r.get("balanceMoney")), diamond = num(r.get("diamondMoney"));
        // a 魔力赏 draw paid in diamonds (type 1) costs the box's diamond price for each
        Map<String, Object> mls = key.equals("POST /order/addMlsOrder") && "1".equals(r.get("type")) ? d.find("LuckDetail", "id", r.get("pId")) : null;
        if (mls != null) diamond = num(mls.get("diamondPrice")) * Math.max(1, num(r.get("buyCounts")));
        if (balance > 0 || diamond > 0) paysByBalance = true;
        if (balance > num(u.get("money"))) throw new BackendServer.Fail("406", "余额不足");
        if (diamond > num(u.get("diamond"))) throw new BackendServer.Fail("407", "钻石不足");
        // a draw takes its count from what is left of the box it is drawn from
        Map<String, Object> luck = key.equals("POST /order/addMlsOrder") ? d.find("LuckDetail", "id", r.get("pId")) : null;
        if (luck != null && num(r.get("buyCounts")) > num(luck.get("totalStock"))) throw new BackendServer.Fail("401", "库存不足");
        if (luck != null) luck.put("totalStock", (long) (num(luck.get("totalStock")) - Math.max(1, num(r.get("buyCounts")))));
        u.put("money", num(u.get("money")) - balance);
        u.put("diamond", num(u.get("diamond")) - diamond);
        long goPay = paysByBalance ? 0 : 1;

        Map<String, Object> ret = new LinkedHashMap<>(d.list("OrderReturn").get(0));
        String path = key.substring(key.indexOf(' ') + 1);
        // a cabinet shipment's postage is due now only when it is charged (expressType 2), not when free or paid on delivery
        if (path.equals("/orderPostage/confirmDeliver")) {
            Map<String, Object> post = d.list("PostBean").get(0);
            goPay = (num(post.get("expressType")) == 2 ? num(post.get("postageMoney")) : 0) > balance ? 1 : 0;
        }
        // cards shipped from an album leave its stock
        if (path.equals("/orderPostage/cardDeliver")) cards(r, true, null);
        // blind boxes are due at their price less the coupon; what the balance leaves goes to Alipay or WeChat
        if (path.equals("/order/addBoxOrder")) {
            Map<String, Object> box = d.find("Product", "id", r.get("pId"));
            double due = (box == null ? 0 : num(box.get("presentPrice"))) * Math.max(1, num(r.get("buyCounts")))
                    - num(d.list("CouponAmount").get(0).get("discountAmount"));
            goPay = balance + diamond < due ? 1 : 0;
        }
        // an order placed with the balance switch off has nothing paid yet
        if (path.equals("/order/addOrder") && !r.p.containsKey("balanceMoney") && !r.p.containsKey("diamondMoney")) goPay = 1;
        // a bond paid from the balance lets the user bid
        if (path.startsWith("/auctionBondOrder/add") && goPay == 0) set("AuctionInfo", "id", r.get("pId"), "isPayBond", 1L);
        String id;
        if (path.startsWith("/order/add") || path.startsWith("/auctionSuccOrder/add")) {
            id = d.newId();
            // a book card goes on the order it is asked for, which carries on under the new id
            Map<String, Object> base = path.equals("/order/addReserveCard") ? d.find("OrderDetail", "id", r.get("orderId")) : null;
            Map<String, Object> o = new LinkedHashMap<>(base != null ? base : d.list("OrderDetail").get(0));
            if (base != null) {
                o.put("reserveCard", 1L);
                o.put("canReserveCard", 0L);
            }
            o.put("id", id);
            o.put("orderCode", "MK" + id);
            Map<String, Object> p = d.find("Product", "id", r.get("pId"));
            if (r.has("pId")) o.put("pId", r.get("pId"));
            if (p != null) {
                o.put("pName", p.get("name"));
                o.put("coverPic", p.get("coverPic"));
                o.put("orderMoney", num(p.get("presentPrice")) * Math.max(1, num(r.get("buyCounts"))));
            }
            if (r.has("skuId")) o.put("skuId", r.get("skuId"));
            if (r.has("buyCounts")) o.put("buyCounts", (long) num(r.get("buyCounts")));
            if (r.has("remark")) o.put("remark", r.get("remark"));
            o.put("balanceMoney", balance);
            if (base == null) o.put("state", goPay == 1 ? 101L : 201L);
            o.put("userId", u.get("id"));
            o.put("userName", u.get("nickName"));
            o.put("createTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            address(o, r.get("addressId"));
            d.list("OrderDetail").add(0, o);
            ret.put("orderMoney", o.get("orderMoney"));
            ret.put("buyCounts", o.get("buyCounts"));
            ret.put("state", o.get("state"));
            ret.put("orderCode", o.get("orderCode"));
            ret.put("payMoney", Math.max(0, num(o.get("orderMoney")) - balance - diamond));
        } else {
            id = r.has("orderId") ? r.get("orderId") : d.newId();
            // a stored order: the balance pays what is due, or Alipay or WeChat the rest; once paid,
            // delivery ships it (201), renewal adds 30 days of storage, postage is marked paid
            int k = List.of("/orderPostage/depositConfirmDeliver", "/renewalOrder/addOrder", "/orderPostage/depositPayExpr")
                    .indexOf(path);
            Map<String, Object> o = d.find("OrderDetail", "id", id);
            if (o != null && k >= 0) {
                double due = k == 1 ? num(o.get("monthDepositMoney")) + num(o.get("overdueMoney"))
                        : num(o.get("expressMoney")) + (k == 0 ? num(o.get("overdueMoney")) : 0);
                goPay = balance + diamond < due ? 1 : 0;
                if (goPay == 0 && k == 0) {
                    o.put("state", 201L);
                    address(o, r.get("addressId"));
                    if (r.has("remark")) o.put("remark", r.get("remark"));
                }
                if (goPay == 0 && k == 1) o.put("surplusTime", (long) num(o.get("surplusTime")) + 30L * 86400);
                if (goPay == 0 && k == 2) o.put("exprIsPay", 1L);
            }
        }
        ret.put("id", id);
        ret.put("orderId", id);
        ret.put("goPay", goPay);
        return ret;
    }

    /**
     * The order list of a tab: type 0 waiting for payment, 1 for delivery (pre-sales whose balance is
     * due among them, which that tab pays all at once), 2 for receipt, 3 done.
     */
    private Object orderList(BackendServer.Req r) {
        if (!r.has("type") && !r.has("keyword")) return DATA;
        List<Map<String, Object>> all = d.list("OrderDetail");
        List<Map<String, Object>> keep = new ArrayList<>();
        long[][] tabs = {{101, 121, 122}, {111, 112, 121, 122, 141, 142, 201}, {211}, {301, 311, 312, 411, 901, 902, 903, 905}};
        int type = r.has("type") ? (int) num(r.get("type")) : -1;
        for (Map<String, Object> o : all) {
            boolean ok = type < 0 || type >= tabs.length;
            if (!ok) for (long s : tabs[type]) ok |= num(o.get("state")) == s;
            if (ok && r.has("keyword")) ok = String.valueOf(o.get("pName")).contains(r.get("keyword"));
            if (ok) keep.add(o);
        }
        List<Integer> idx = new ArrayList<>();
        for (Map<String, Object> o : keep) idx.add(all.indexOf(o));
        return new Data.Some("OrderDetail", idx);
    }

    /**
     * The cards of orderJson ([{skuId, num}], each at most its available stock) and what they are
     * worth at their price: the count and the sum, or with take, the cards leave the album's stock
     * and the sum goes to the user's field credit (none when shipped).
     */
    @SuppressWarnings("unchecked")
    private Object cards(BackendServer.Req r, boolean take, String credit) {
        List<Map<String, Object>> picked = new ArrayList<>();
        List<Long> counts = new ArrayList<>();
        double money = 0;
        long n = 0;
        for (Object o : (List<Object>) Json.parse(r.get("orderJson"))) {
            Map<String, Object> sel = (Map<String, Object>) o;
            Map<String, Object> c = d.find("Card", "id", Data.str(sel.get("skuId")));
            long k = (long) num(sel.get("num"));
            if (c == null || k <= 0 || k > num(c.get("availableStock"))) throw new BackendServer.Fail("401", "不能超过所拥有数量");
            picked.add(c);
            counts.add(k);
            money += num(c.get("price")) * k;
            n += k;
        }
        if (n == 0) throw new BackendServer.Fail("401", "尚未选择商品");
        if (!take) {
            Map<String, Object> tips = new LinkedHashMap<>();
            tips.put("num", String.valueOf(n));
            tips.put("money", String.format(java.util.Locale.ROOT, "%.2f", money));
            return tips;
        }
        for (int i = 0; i < picked.size(); i++) {
            Map<String, Object> c = picked.get(i);
            c.put("availableStock", (long) num(c.get("availableStock")) - counts.get(i));
        }
        if (credit != null) {
            Map<String, Object> u = d.user(r);
            u.put(credit, num(u.get(credit)) + money);
        }
        return null;
    }

    private Object refund(BackendServer.Req r, long refundState, long orderState) {
        Map<String, Object> f = d.find("OrderRefundDetail", "id", r.get("refundId"));
        if (f == null) throw new BackendServer.Fail("401", "退款不存在");
        if (refundState == 0) d.list("OrderRefundDetail").remove(f);
        else f.put("state", refundState);
        set("OrderDetail", "id", Data.str(f.get("orderId")), "state", orderState);
        return null;
    }

    private void address(Map<String, Object> o, String addressId) {
        Map<String, Object> a = d.find("AddressInfo", "id", addressId);
        if (a == null) return;
        for (String k : new String[]{"reciver", "mobile", "address", "fullAddress"}) o.put(k, a.get(k));
        o.put("addressEntity", new LinkedHashMap<>(a));
    }

    // ------------------------------------------------------------------------------- helpers

    /** The bond of a buy demand for sku at price: the price times the sku's bond rate. */
    private double bond(String sku, String price) {
        Map<String, Object> info = d.find("BuyDemandPageInfo", "skuId", sku);
        if (info == null || price == null || price.isEmpty()) return 0;
        return new java.math.BigDecimal(price).multiply(new java.math.BigDecimal(Data.str(info.get("bondRate")))).doubleValue();
    }

    private static void mobile(BackendServer.Req r) {
        String m = r.get("mobile");
        if (m == null || !m.matches("1\\d{10}")) throw new BackendServer.Fail("401", "手机号格式不正确");
    }

    private int remove(String name, String field, String value) {
        int n = 0;
        for (Iterator<Map<String, Object>> it = d.list(name).iterator(); it.hasNext(); ) {
            Object v = it.next().get(field);
            if (value != null && value.equals(Data.str(v))) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    private void set(String name, String field, String value, String key, Object v) {
        for (Map<String, Object> m : d.list(name)) if (value != null && value.equals(Data.str(m.get(field)))) m.put(key, v);
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A form value as the type the record already holds there. */
    private static Object typed(Object old, String v) {
        if (old instanceof Long) return (long) num(v);
        if (old instanceof Double) return num(v);
        return v;
    }
}
