/*
 * Unit-tests the JSON parsers and the web-link parameter helper under Robolectric without starting
 * any screen. page builds a reply with total, pages and page together plus two copies of a row.
 * With it, each list type shows which count key it reads and how page 1 differs from later pages.
 * The other tests feed literal, empty or partial objects to check defaults, alternate keys and
 * serialisation. They also write, read and clear the stored login through the application Context.
 */
package com.g.lc.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.common.ParserPagramsForWebUrl;
import com.selvador.interfaces.BaseLoginInf;
import com.selvador.interfaces.GameDetail;
import com.selvador.interfaces.GameListInf;
import com.selvador.interfaces.GiftListInf;
import com.selvador.interfaces.InformationInf;
import com.selvador.interfaces.NaviInf;
import com.selvador.interfaces.PhotoNewsInf;
import com.selvador.interfaces.Result;
import com.selvador.interfaces.UserLogin;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parsers and URL rules the jobs' screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	private static JSONObject page(String row) throws Exception {
		// both count keys, so each list must read its own
		return new JSONObject("{total:24,pages:3,page:2,data:[" + row + "," + row + "]}");
	}

	@Test
	public void listsClearOnTheDefaultPageAppendLaterPagesAndReadTheirPageCount() throws Exception {
		GameListInf games = new GameListInf();
		// Page 1 clears the list and later pages append: two pages give 4 rows, and a new page 1
		// resets to 2. Games take pageAll from pages (3) and total from total (24).
		games.transferListInf(1, page("{id:7,title:g}"));
		games.transferListInf(2, page("{id:8,title:h}"));
		assertEquals(4, games.mInfoList.size());
		games.transferListInf(1, page("{id:9,title:i}"));
		assertEquals(2, games.mInfoList.size());
		assertEquals("9", games.mInfoList.get(0).id_);
		assertEquals("3", games.pageAll);
		assertEquals("24", games.total);

		InformationInf news = new InformationInf();
		news.transferListInf(1, page("{contentid:5,comments:2,url:u}"));
		news.transferListInf(2, page("{contentid:6,comments:0,url:v}"));
		assertEquals(4, news.mInfoList.size());
		assertEquals("6", news.mInfoList.get(3).contentid);
		// News gives pageAll 2, the value under page rather than pages; gifts below do the same.
		assertEquals("2", news.pageAll);

		GiftListInf gifts = new GiftListInf();
		gifts.transferListInf(1, page("{gid:3,app_id:1,gift_type:2}"));
		gifts.transferListInf(2, page("{gid:4,app_id:1,gift_type:2}"));
		// Both calls pass page 1, so the second clears the first. That leaves its two rows, with
		// cdkey read as lbInf.
		gifts.transferMyLBInf(1, page("{gid:3,cdkey:K-1}"));
		gifts.transferMyLBInf(1, page("{gid:4,cdkey:K-2}"));
		assertEquals(4, gifts.mInfoList.size());
		assertEquals("1", gifts.mInfoList.get(0).gameId);
		assertEquals("2", gifts.mInfoList.get(0).giftType);
		assertEquals(2, gifts.m_LBMyInfoList.size());
		assertEquals("K-2", gifts.m_LBMyInfoList.get(0).lbInf);
		assertEquals("2", gifts.pageAll);
	}

	@Test
	public void gameDetailReadsDownloadsReviewAndComments() throws Exception {
		GameDetail d = new GameDetail();
		// pingce's total becomes pingce, its contentid becomes article_id and its sum becomes
		// article_number.
		d.parserNode(new JSONObject("{title:t,size:'3M',comments:2,gonglve:'1',gift:'1',"
				+ "pingce:{total:'9.0',contentid:16,sum:3},"
				+ "download:[{download:'http://a/1.apk',company:A},{download:'http://b/1.apk',company:B}]}"));
		assertArrayEquals(new String[] { "A", "B" }, d.companyArray);
		assertEquals("http://b/1.apk", d.downloadArray.get(1).downUrl);
		assertEquals("9.0", d.pingce);
		assertEquals("16", d.article_id);
		assertEquals("3", d.article_number);
		assertEquals("2", d.comments);
		assertEquals("3M", d.sizeStr);

		GameDetail e = new GameDetail();
		// A download without a company adds an empty string, so companyArray stays index-aligned
		// with downloadArray. The title comes after the array here, so key order does not matter.
		e.parserNode(new JSONObject("{download:[{download:'http://c/1.apk'},{download:'http://d/1.apk',company:D}],title:u}"));
		assertArrayEquals(new String[] { "", "D" }, e.companyArray);
		assertEquals("u", e.title);
	}

	@Test
	public void emptyRepliesLeaveTheDefaults() throws Exception {
		JSONObject empty = new JSONObject();
		Result r = new Result();
		// An empty object leaves status null, counts at "0" and userid empty, and no parser
		// throws.
		r.parserNode(empty);
		assertEquals(null, r.status);
		BaseLoginInf b = new BaseLoginInf();
		b.parserNode(empty);
		assertEquals("0", b.gifts);
		GameListInf games = new GameListInf();
		games.transferListInf(1, empty);
		assertEquals("0", games.pageAll);
		UserLogin u = new UserLogin();
		u.parserNode(empty);
		assertEquals("", u.userid);
	}

	@Test
	public void focusPicturesSerialize() throws Exception {
		PhotoNewsInf p = new PhotoNewsInf();
		p.transferListInf(new JSONArray("[{contentid:1,title:t,ad:'0'}]"));
		// ObjectOutputStream throws unless the parsed item and its fields are serializable, so the
		// write itself is the check.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(p.mInfoList.get(0));
		assertEquals("t", p.mInfoList.get(0).title);
	}

	@Test
	public void profileCountsDefaultToZeroAndRecommendedGamesParse() throws Exception {
		BaseLoginInf b = new BaseLoginInf();
		// Counts missing from the reply default to "0", and each recApps entry gives appId from
		// its id.
		b.parserNode(new JSONObject("{nickname:n,gifts:2,recApps:[{id:4,title:t,thumb:p}]}"));
		assertEquals("2", b.gifts);
		assertEquals("0", b.appsCollect);
		assertEquals("0", b.articleCollect);
		assertEquals("0", b.appsComment);
		assertEquals("0", b.cmsComment);
		assertEquals("4", b.mInfoList.get(0).appId);
	}

	@Test
	public void resultReadsBothMessageSpellingsAndTheCode() throws Exception {
		Result r = new Result();
		// The misspelled meesage key is read as the message, and data becomes data_gift.
		r.parserNode(new JSONObject("{status:0,meesage:m1,data:CODE}"));
		assertEquals("0", r.status);
		assertEquals("m1", r.message);
		assertEquals("CODE", r.data_gift);
		// Parsing again replaces the message from the correct spelling.
		r.parserNode(new JSONObject("{status:1,message:m2}"));
		assertEquals("m2", r.message);
	}

	@Test
	public void userLoginWritesReadsAndClears() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		UserLogin u = new UserLogin();
		// uid is stored as userid. Writing and reading back restores it, and clear leaves it
		// empty.
		u.parserNode(new JSONObject("{status:1,uid:1005,username:n,avator:a}"));
		UserLogin.writeAccessUser(c, u);
		UserLogin back = UserLogin.readAccessToken(c);
		assertEquals("1005", back.userid);
		assertEquals("n", back.username);
		assertEquals("a", back.avator);
		UserLogin.clear(c);
		assertEquals("", UserLogin.readAccessToken(c).userid);
	}

	@Test
	public void naviTabAndWebLinkParameters() throws Exception {
		NaviInf n = new NaviInf();
		n.fillDataFromJsonForNaviType(new JSONObject("{id:2,name:'新游',type:xinyou}"));
		assertEquals("2", n.id_);
		assertEquals("新游", n.name);
		assertEquals("xinyou", n.type);
		// page defaults to "1" when the reply has none.
		assertEquals("1", n.page);

		ParserPagramsForWebUrl p = new ParserPagramsForWebUrl();
		// Query parameters go into jsonObject percent-decoded, with + read as a space. A URL with
		// no query yields an empty object.
		p.parserPagrms("http://h/news/getNewsContent/0/contentid/2?type=game&app_id=4&t=%E6%96%B0+a");
		assertEquals("game", p.jsonObject.getString("type"));
		assertEquals("4", p.jsonObject.getString("app_id"));
		assertEquals("新 a", p.jsonObject.getString("t"));
		p.parserPagrms("http://h/apps/getAppsInfo/0/id/4");
		assertEquals(0, p.jsonObject.length());
	}
}
