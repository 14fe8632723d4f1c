/*
 * Calls AppContext's network methods directly against the data StubServer holds and checks the
 * parsed entities field by field. The calls go through the app's client and parser. They cover
 * browsing, account changes, coupons, the goods shop and messages. Tests that change data register
 * their own member through fresh, so runs don't collide. Within a test the order of calls matters,
 * because later answers depend on coins, saves, draws and points left by earlier calls. Where a
 * static URLs field is swapped, it is restored in finally.
 */
package com.dalbevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvalin.app.AppContext;
import com.welvalin.app.api.URLs;
import com.welvalin.entity.Adv;
import com.welvalin.entity.Category;
import com.welvalin.entity.Comment;
import com.welvalin.entity.Goods;
import com.welvalin.entity.GoodsOrder;
import com.welvalin.entity.LeQuan;
import com.welvalin.entity.Merchant;
import com.welvalin.entity.MessageInfo;
import com.welvalin.entity.OrderUser;
import com.welvalin.entity.ResultEntity;
import com.welvalin.entity.ResultInfo;
import com.welvalin.entity.User;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.StubServer;

/** Every public network call of AppContext, through ApiClient to the stand-in server and its parser. */
public class AppContextTest extends AppTestBase {

	/** Registers a new member and logs in with it. */
	private static User fresh(String tag) throws Exception {
		// The name is the tag and up to 8 digits of nanoTime; the mobile is empty, so this member
		// cannot be found by phone.
		String name = tag + (System.nanoTime() % 100000000);
		assertEquals("1", app().register(name, "pw1", name + "@example.com", "android", "1.0", ""));
		return app().login(name, "pw1");
	}

	private static List<String> titles(List<Merchant> list) {
		// Keeps the server's order, so the list assertions check ordering as well as content.
		List<String> out = new ArrayList<String>();
		for (Merchant m : list)
			out.add(m.getTitle());
		return out;
	}

	@Test
	public void browseCallsReturnTheMerchantsCategoriesAndAdvertsTheServerHolds() throws Exception {
		AppContext app = app();
		// keyword search: only the merchants that match, with the parser's ￥ rule
		ResultEntity<Merchant> hot = app.getSearchResult("火锅", "", "", "", "", "", "", "1");
		assertEquals(List.of("小肥羊火锅", "川味火锅"), titles(hot.getList()));
		assertEquals(2, hot.getResultCount());
		// The parser adds the ￥ sign here, while getMySave below leaves the bare "80".
		assertEquals("￥80", hot.getList().get(0).getRjxf());
		// paging: 12 merchants in pages of 10
		ResultEntity<Merchant> page2 = app.getSearchResult("", "", "", "", "", "", "", "2");
		assertEquals(2, page2.getPageCount());
		assertEquals(12, page2.getResultCount());
		assertEquals(List.of("银泰商场", "川味火锅"), titles(page2.getList()));
		// area and sub-category filters
		assertEquals(List.of("蓝调酒吧", "星光影城", "川味火锅"),
				titles(app.getSearchResult("", "3", "", "", "", "", "", "1").getList()));
		// The third and fourth arguments, "231" and "son", narrow the list to the two merchants of
		// that sub-category.
		assertEquals(List.of("小肥羊火锅", "川味火锅"),
				titles(app.getSearchResult("", "", "231", "son", "", "", "", "1").getList()));
		assertEquals(5, app.getHotSearchResult().getList().size());
		assertEquals(5, app.getMainRecomend().getResultCount());
		ResultEntity<Merchant> cate = app.getCateResult("230", "", "", 1);
		assertEquals(List.of("小肥羊火锅", "西湖牛排馆", "知味小吃", "川味火锅"), titles(cate.getList()));
		assertEquals("8.8", cate.getList().get(0).getZhekou());

		// the topic's merchants: ShList read by both parsers
		assertEquals(List.of("小肥羊火锅", "川味火锅"), titles(app.getTopicShResult("501").getList()));
		// getTopicShResult and getStoreList read the same ShList answer through different parsers.
		assertEquals(1, app.getTopicShResult("501").getList().get(0).getActCount());
		List<Merchant> shops = app.getStoreList("502");
		assertEquals(List.of("麦乐迪KTV", "蓝调酒吧", "星光影城"), titles(shops));
		assertEquals("104", shops.get(0).getAid());

		// nearby from 小肥羊火锅's own position, nearest first within 1 km
		ResultEntity<Merchant> near = app.getNearStores("1000", "", "distence", "30.2720", "120.1500", 1, "", "",
				"");
		assertEquals("小肥羊火锅", near.getList().get(0).getTitle());
		assertEquals("0", near.getList().get(0).getDistace());
		assertEquals("30.2720", near.getList().get(0).getLat());
		// The loop checks that each distance is no smaller than the one before and no larger than
		// the 1000 radius.
		int last = 0;
		for (Merchant m : near.getList()) {
			int d = Integer.parseInt(m.getDistace());
			assertTrue(d >= last && d <= 1000);
			last = d;
		}

		List<Category> cates = app.getCateList();
		// The category list starts with an all-categories entry, and each sub-list starts with its
		// own all entry.
		assertEquals("全部分类", cates.get(0).getTypeName());
		assertEquals("美食", cates.get(1).getTypeName());
		assertEquals("购物", cates.get(cates.size() - 1).getTypeName());
		assertEquals("全部美食", cates.get(1).getCateList().get(0).getTypeName());
		assertEquals("231", cates.get(1).getCateList().get(1).getId());
		List<Map<String, String>> areas = app.getAreaList();
		assertEquals(5, areas.size());
		// Each area is a one-entry map from name to id; the all-areas entry maps to an empty id.
		assertEquals("", areas.get(0).get("全部区域"));
		assertEquals("1", areas.get(1).get("西湖区"));
		assertEquals(List.of("火锅", "KTV", "电影", "美甲", "酒店"), app.getHotSearch());

		// merchant detail by merchant id and by act id: lat is 纬度 (weidu), lon is 经度 (jingdu)
		Merchant detail = app.getStoreInfo("101", "1");
		assertEquals("小肥羊火锅", detail.getTitle());
		assertEquals("0571-88000101", detail.getPhone());
		assertEquals("30.2720", detail.getLat());
		assertEquals("120.1500", detail.getLon());
		assertEquals("301", detail.getMerchantActList().get(0).getId());
		assertEquals(2, detail.getPhotoList().size());
		assertEquals("102", detail.getRelatedList().get(0).getId());
		// getStoreInfo2 finds the merchant through act 303 rather than its own id.
		Merchant byAct = app.getStoreInfo2("303", "1");
		assertEquals("麦乐迪KTV", byAct.getTitle());
		assertEquals("30.2850", byAct.getLat());
		assertEquals("120.1700", byAct.getLon());

		List<Adv> advs = app.getAdvList();
		assertEquals(3, advs.size());
		assertEquals("商户", advs.get(0).getCategory());
		List<Adv> lxy = app.getLxyAdv();
		assertEquals("KTV欢唱季", lxy.get(0).getTitle());
		assertEquals("502", lxy.get(1).getAid());
		assertEquals("1.0", app.getVersion().getVersion());
		assertEquals("http://www.shop-api.example/download/shop.apk", app.getApps().get(0).getAndUrl());

		// comments and asking for a discount
		User u = fresh("comment");
		ResultInfo sent = app.sendComment("111", u.getMid(), "好逛 " + u.getUserid(), "msg");
		assertEquals(1, sent.getResultCode());
		// The comment answer carries the coin reward, and the comment's user shows the 10 coins it
		// brought.
		assertEquals("评论成功，乐币+10", sent.getResultInfo());
		Comment c = app.getComment("111").get(0);
		assertEquals("好逛 " + u.getUserid(), c.getMsg());
		assertEquals(u.getUserid(), c.getUser().getUname());
		assertEquals("10", c.getUser().getLeb_num());
		// An empty message is refused with result code 0.
		assertEquals(0, app.sendComment("111", u.getMid(), "", "msg").getResultCode());
		assertEquals("索要成功，商家已收到", app.suoyao("105").getResultInfo());
		// The three-argument suoyao sends the member and a message; an unknown merchant id gives
		// an error text instead of a code.
		assertEquals(1, app.suoyao(u.getMid(), "107", "请给个折扣").getResultCode());
		assertEquals("商户不存在", app.suoyao(u.getMid(), "999", "x").getResultInfo());
	}

	@Test
	public void accountCallsRegisterLogInChangeTheMemberAndKeepFavourites() throws Exception {
		AppContext app = app();
		// The mobile is "139" and up to 8 digits of nanoTime, padded with zeros to 11 characters;
		// 1234567 gives "1391234567" and then "13912345670".
		String name = "account" + (System.nanoTime() % 100000000), mobile = "139" + (System.nanoTime() % 100000000);
		while (mobile.length() < 11)
			mobile += "0";
		assertEquals("1", app.register(name, "pw1", "a@example.com", "android", "1.0", mobile));
		// A taken name gives an error text instead of "1", and a wrong password gives null instead
		// of a User.
		assertEquals("用户名已存在", app.register(name, "pw2", "", "android", "1.0", ""));
		assertNull(app.login(name, "wrong"));
		User u = app.login(name, "pw1");
		String mid = u.getMid();
		assertEquals(name, u.getUserid());
		assertEquals("a@example.com", u.getEmail());
		assertEquals("1.0", u.getM_versions());
		assertEquals(mid, app.isReg(mobile));
		// isReg answers "0" for a phone no member uses.
		assertEquals("0", app.isReg("10000000001"));

		// the verification SMS reaches the gateway as GBK text
		assertTrue(app.snedPhoneMsg(mobile, URLEncoder.encode("验证码2468", "GBK")));
		assertEquals("验证码2468", StubServer.lastSms(mobile));

		assertTrue(app.updateName(mid, "新昵称"));
		assertEquals("原密码错误", app.updatePwd("wrong", "pw2", mid));
		assertEquals("1", app.updatePwd("pw1", "pw2", mid));
		// After updatePwd the old password fails and the nickname set above comes back.
		assertNull(app.login(name, "pw1"));
		assertEquals("新昵称", app.login(name, "pw2").getUname());
		assertTrue(app.resetPwd("pw3", mid));
		// resetPwd needs only the member id, and the mobile then works as a login name.
		assertEquals(mid, app.login(mobile, "pw3").getMid());

		assertEquals("1", app.regdetail(mid, "女", "1995-05-05", "3", "4", mobile, "12345"));
		User detail = app.userdetail(mid);
		assertEquals("女", detail.getSex());
		assertEquals("1995-05-05", detail.getBirthday());
		assertEquals("12345", detail.getQq());

		// coins: 5 for each detail filled above but the mobile, daily bonus once, feedback, a share once
		assertEquals("1", app.addlebi(mid));
		// The daily coin bonus is given once; a second call the same day answers "0".
		assertEquals("0", app.addlebi(mid));
		assertEquals("1", app.feedback(mid, "很好用", "a@example.com"));
		assertTrue(app.isShare("101", mid));
		assertFalse(app.isShare("101", mid));
		// Read after every award above, so it shows the sum of detail, daily, feedback and share
		// coins.
		assertEquals("55", app.login(name, "pw3").getLeb_num());

		User wb = app.weiboLogin("wb" + name, "2", "微博用户", "android", "1.0");
		assertEquals("微博用户", wb.getUname());
		// A second weibo login with the same id returns the same member, even with an empty
		// nickname.
		assertEquals(wb.getMid(), app.weiboLogin("wb" + name, "2", "", "android", "1.0").getMid());
		String login2 = URLs.login2;
		URLs.login2 = URLs.login; // a server that answers with its failure word "false"
		try {
			assertNull(app.weiboLogin("wb" + name, "2", "", "android", "1.0"));
		} finally {
			URLs.login2 = login2;
		}

		// favourites: add, list, delete; recommendations leave out what is saved
		assertEquals("1", app.saveStore("101", mid, "小肥羊火锅"));
		// Saving the same merchant again answers "2" rather than adding a duplicate.
		assertEquals("2", app.saveStore("101", mid, "小肥羊火锅"));
		assertEquals("1", app.saveStore("105", mid, "蓝调酒吧"));
		ResultEntity<Merchant> saved = app.getMySave(mid, 1);
		// The newest save is listed first.
		assertEquals(List.of("蓝调酒吧", "小肥羊火锅"), titles(saved.getList()));
		assertEquals("80", saved.getList().get(1).getRjxf());
		// Recommendations leave out saved merchants, so 101 never appears while saved.
		assertEquals(4, app.recommendList(mid).size());
		for (Merchant m : app.recommendList(mid))
			assertFalse(m.getAid().equals("101"));
		assertEquals("1", app.delSave(mid, "101"));
		// Deleting a favourite that is no longer saved answers "0".
		assertEquals("0", app.delSave(mid, "101"));
		assertEquals(List.of("蓝调酒吧"), titles(app.getMySave(mid, 1).getList()));

		// avatar upload: the file comes back from the server and becomes the member's face
		File f = new File(Files.createTempDirectory("avatar").toFile(), mid + ".jpg");
		byte[] bytes = "avatar bytes".getBytes("UTF-8");
		Files.write(f.toPath(), bytes);
		assertEquals("1", app.uploadFile(URLs.uploadImage, f.getPath()));
		InputStream in = new URL(URLs.userPic + mid + ".jpg").openStream();
		assertArrayEquals(bytes, in.readAllBytes());
		in.close();
		assertEquals("/uploads/userup/" + mid + "/myface.jpg", app.login(name, "pw3").getFace());
	}

	@Test
	public void couponCallsDrawSaveListCheckAndDeleteACoupon() throws Exception {
		AppContext app = app();
		User u = fresh("coupon");
		String mid = u.getMid();
		// a draw costs 5 coins: without them the answer has no flag
		assertEquals(-1, app.shake("305", mid, "1").getIsWin());
		app.addlebi(mid);
		LeQuan won = app.shake("305", mid, "1");
		assertEquals(1, won.getIsWin());
		assertEquals("7折", won.getDiscount());
		assertEquals("7.0", won.getDiscountValue());
		assertEquals("30.2700", won.getLat());
		assertEquals("120.1530", won.getLon());
		// A second shake on the same act is no win, with isWin 0.
		assertEquals(0, app.shake("305", mid, "1").getIsWin());
		assertEquals("1", app.saveLequan(won.getLe_bh(), mid, "305", won.getDiscountValue(), won.getZ_type()));
		// Saving the same coupon number twice answers "2".
		assertEquals("2", app.saveLequan(won.getLe_bh(), mid, "305", won.getDiscountValue(), won.getZ_type()));

		LeQuan card = app.guajiang(mid);
		assertEquals(1, card.getIsWin());
		assertEquals("20元", card.getDiscount());
		assertEquals("302", card.getAid());
		assertEquals("1", app.saveLequan(card.getLe_bh(), mid, card.getAid(), card.getDiscountValue(), card.getZ_type()));
		// A second scratch card the same day is no win.
		assertEquals(0, app.guajiang(mid).getIsWin());

		ResultEntity<LeQuan> mine = app.getLequan(mid, "1", "");
		assertEquals(2, mine.getResultCount());
		// Index 1 is the shake coupon; the scratch card, saved later, comes first in the list.
		LeQuan lq = mine.getList().get(1);
		assertEquals(won.getLe_bh(), lq.getLe_bh());
		assertEquals("观影7折", lq.getTitle());
		assertEquals("7折", lq.getDiscount());
		assertEquals("2099-12-31", lq.getEndtime());

		// the shop checks it with its own password, once
		assertEquals("0", app.yanzhenglq(lq.getId(), "0000"));
		assertEquals("1", app.yanzhenglq(lq.getId(), "1060", "50"));
		assertEquals("2", app.yanzhenglq(lq.getId(), "1060"));
		assertEquals("-1", app.yanzhenglq("999999", "1060"));
		// The third argument filters by used or unused state.
		assertEquals("1", app.getLequan(mid, "1", "已使用").getList().get(0).getUsed());
		assertEquals("20元", app.getLequan(mid, "1", "未使用").getList().get(0).getDiscount());

		assertEquals("1", app.delLequan(mid, lq.getId()));
		assertEquals("0", app.delLequan(mid, lq.getId()));
		// One coupon, the scratch card, remains after the delete.
		assertEquals(1, app.getLequan(mid, "1", "").getResultCount());
	}

	@Test
	public void shopCallsListGoodsKeepAddressesAndOrderWithEnoughPoints() throws Exception {
		AppContext app = app();
		User u = fresh("goods");
		String mid = u.getMid();
		ResultEntity<Goods> all = app.getGoodsList("", mid, "", "", 1);
		assertEquals(11, all.getResultCount());
		// With "points" as sort, the cheapest item leads, and the first argument narrows the list
		// to 3 items.
		ResultEntity<Goods> cheap = app.getGoodsList("1", mid, "", "points", 1);
		assertEquals("钥匙扣", cheap.getList().get(0).getTitle());
		assertEquals(3, cheap.getList().size());
		// The third argument "1" gives no goods at zero points and one item after the points
		// below, so it depends on the member's points.
		assertEquals(0, app.getGoodsList("", mid, "1", "", 1).getResultCount());
		Goods cup = app.getGoodsDetail("601");
		assertEquals("保温杯", cup.getTitle());
		assertEquals("304不锈钢保温杯", cup.getBoby());
		assertEquals(2, cup.getImgList().size());

		// addresses: add, change, (order), delete
		assertEquals(0, app.getUserAddressInfo(mid).size());
		assertEquals("添加成功", app.addUserInfo(mid, "张三", "文三路1号", "310000", "13800001111").getResultInfo());
		// An empty consignee is refused with code 0.
		assertEquals(0, app.addUserInfo(mid, "", "文三路1号", "310000", "13800001111").getResultCode());
		OrderUser addr = app.getUserAddressInfo(mid).get(0);
		// The first address gets tag 1.
		assertEquals(1, addr.getTag());
		assertEquals("修改成功",
				app.modifyAddressInfo(addr.getId(), mid, "李四", "文三路2号", "310000", "13800002222").getResultInfo());
		addr = app.getUserAddressInfo(mid).get(0);
		assertEquals("李四", addr.getConsignee());
		assertEquals("文三路2号", addr.getAddress());

		// too few points: refused; coins and invitations give points; then the order goes through
		ResultInfo refused = app.commodityOrder("601", mid, addr.getId());
		assertEquals(0, refused.getResultCode());
		assertEquals("积分不足", refused.getResultInfo());
		// Exchange needs coins: it fails before the daily bonus and turns 10 coins into 1 point
		// after it.
		assertEquals("乐币不足", app.exchange(mid, "10").getResultInfo());
		app.addlebi(mid);
		assertEquals("兑换成功，积分+1", app.exchange(mid, "10").getResultInfo());
		assertEquals("邀请成功，积分+150", app.invite2Score(mid, 30).getResultInfo());
		assertEquals(1, app.getGoodsList("", mid, "1", "", 1).getResultCount());
		// With the invitation points added, the same order that was refused now goes through.
		assertEquals("兑换成功", app.commodityOrder("601", mid, addr.getId()).getResultInfo());
		List<GoodsOrder> orders = app.getOrderList(mid);
		assertEquals(1, orders.size());
		assertEquals("保温杯", orders.get(0).getTitle());
		assertEquals("李四", orders.get(0).getConsignee());
		assertEquals(1, orders.get(0).getState());
		// Scores are read by a fresh login after the order has taken its points.
		assertEquals("31", app.login(u.getUserid(), "pw1").getScores());
		assertEquals("删除成功", app.delUserAddressInfo(addr.getId(), mid).getResultInfo());
		assertEquals(0, app.getUserAddressInfo(mid).size());

		// shake rewards in turn: a coupon, a goods item, points, coins, nothing
		LeQuan lq = (LeQuan) app.getShakeResult(mid).getObject();
		assertEquals("6.8折", lq.getDiscount());
		assertEquals("30.2850", lq.getLat());
		assertTrue(app.getShakeResult(mid).getObject() instanceof Goods);
		assertEquals("积分+20", app.getShakeResult(mid).getObject());
		assertEquals("乐币+10", app.getShakeResult(mid).getObject());
		assertEquals("很遗憾，什么也没摇到", app.getShakeResult(mid).getResultInfo());
	}

	@Test
	public void messageCallsCountListAndDeleteTheMembersMessages() throws Exception {
		AppContext app = app();
		String mid = fresh("message").getMid();
		// A new member has one unread message; listing the messages marks it read, so the count
		// drops to 0.
		assertEquals(1, app.getNoReadNum(mid));
		ResultEntity<MessageInfo> msgs = app.myMessage(mid, 1);
		assertEquals(1, msgs.getResultCount());
		MessageInfo m = msgs.getList().get(0);
		assertEquals("注册成功", m.getSubject());
		assertEquals("http://www.shop-api.example/api/api.php?act=gethd_detail&id=303", m.getUrl());
		assertEquals(0, app.getNoReadNum(mid));
		assertTrue(app.deleteMsg(m.getId()));
		// Deleting the same message twice fails the second time, and an unknown member has no
		// unread messages.
		assertFalse(app.deleteMsg(m.getId()));
		assertEquals(0, app.myMessage(mid, 1).getList().size());
		assertEquals(0, app.getNoReadNum("999999"));
	}
}
