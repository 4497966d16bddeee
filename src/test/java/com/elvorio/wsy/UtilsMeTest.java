package com.elvorio.wsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class UtilsMeTest {

	private static final String RESOURCES = "http://app.example:80/YAChatManage/resources/";
	private static final String CROP = "http://app.example:80/YAChatManage/clientAPI/getCropImage";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void initStorageMakesBothFolders() {
		UtilsMe.initStorage();
		assertTrue(new File(GlobalConst.CACHE_DIR).isDirectory());
		assertTrue(new File(GlobalConst.DIR_TEMP).isDirectory());
	}

	@Test
	public void platformMessagesAreKeptPerUser() {
		UtilsMe.setPinTaiMsgCount(context, 42, 3);
		UtilsMe.setPinTaiMsgContent(context, 42, "hello");
		assertEquals(3, UtilsMe.getPinTaiMsgCount(context, 42));
		assertEquals("hello", UtilsMe.getPinTaiMsgContent(context, 42));
		assertEquals(0, UtilsMe.getPinTaiMsgCount(context, 4));
		assertEquals("", UtilsMe.getPinTaiMsgContent(context, 4));
	}

	@Test
	public void handsFreeListAddsOnceAndRemoves() {
		UtilsMe.setMiantimoshiYonghu(context, 5, true);
		UtilsMe.setMiantimoshiYonghu(context, 5, true);
		UtilsMe.setMiantimoshiYonghu(context, 6, true);
		assertEquals("[5,6]", prefs().getString("_miantiimoshi_user_list", null));
		assertTrue(UtilsMe.isSetMiantiFalseByUserIdx(context, 5));
		assertFalse(UtilsMe.isSetMiantiFalseByUserIdx(context, 7));

		UtilsMe.setMiantimoshiYonghu(context, 5, false);
		assertFalse(UtilsMe.isSetMiantiFalseByUserIdx(context, 5));
		assertTrue(UtilsMe.isSetMiantiFalseByUserIdx(context, 6));
	}

	@Test
	public void handsFreeListSurvivesUnparsableText() {
		prefs().edit().putString("_miantiimoshi_user_list", "not json").commit();
		UtilsMe.setMiantimoshiYonghu(context, 5, true);
		assertFalse(UtilsMe.isSetMiantiFalseByUserIdx(context, 5));
		assertEquals("not json", prefs().getString("_miantiimoshi_user_list", null));
	}

	@Test
	public void blockMenuBlocksOnlyListedUrls() {
		assertFalse(UtilsMe.isBlockUrl(context, "http://shop.example/mshop/"));
		UtilsMe.setBlockMenu(context, "ads.example; track.example/pixel");
		assertTrue(UtilsMe.isBlockUrl(context, "http://track.example/pixel?id=1"));
		assertFalse(UtilsMe.isBlockUrl(context, "http://shop.example/mshop/"));
		UtilsMe.setBlockMenu(context, "");
		assertFalse(UtilsMe.isBlockUrl(context, "http://shop.example/mshop/"));
	}

	@Test
	public void imgCropGivesSquaresForKnownSizesOnly() {
		for (int size : new int[] { 50, 80, 100, 150, 200 }) {
			assertEquals(CROP + "?url=a.png&w=" + size + "&h=" + size, UtilsMe.getImgCrop("a.png", size));
		}
		assertEquals("a.png", UtilsMe.getImgCrop("a.png", GlobalConst.IMG_USER_BANNER));
		assertEquals("a.png", UtilsMe.getImgCrop("a.png", 0, 100));
		assertEquals(CROP + "?url=a.png&w=750&h=410", UtilsMe.getImgCrop("a.png", 750, 410));
	}

	@Test
	public void urlsKeepAbsoluteAddresses() {
		assertEquals(RESOURCES + "x/a.png", UtilsMe.getImgUrl("x/a.png"));
		assertEquals("https://cdn.example/a.png", UtilsMe.getImgUrl("https://cdn.example/a.png"));
		assertEquals(RESOURCES + "uploads/user/9/portrait/b.png", UtilsMe.getUserBannerURL(9, "b.png"));
		assertEquals("http://cdn.example/b.png", UtilsMe.getUserBannerURL(9, "http://cdn.example/b.png"));
	}

	@Test
	public void sexAndMarriageLabelsFallBack() {
		assertEquals("女", UtilsMe.getSex(context, 0));
		assertEquals("男", UtilsMe.getSex(context, 1));
		assertEquals("", UtilsMe.getSex(context, 2));
		assertEquals("保密", UtilsMe.getMarryState(context, 0));
		assertEquals("单身", UtilsMe.getMarryState(context, 1));
		assertEquals("已婚", UtilsMe.getMarryState(context, 2));
		assertEquals("保密", UtilsMe.getMarryState(context, 5));
	}

	@Test
	public void gonggaoImgUrlNeedsNoticeWithFilePath() {
		assertEquals("", UtilsMe.getGonggaoImgUrl(context));
		UtilsMe.setGonggaoInfoJArr(context, "{\"filePath\":\"notice/1.jpg\"}");
		assertEquals(RESOURCES + "notice/1.jpg", UtilsMe.getGonggaoImgUrl(context));
		UtilsMe.setGonggaoInfoJArr(context, "{\"title\":\"t\"}");
		assertEquals("", UtilsMe.getGonggaoImgUrl(context));
	}

	@Test
	public void refreshedUserImgCarriesTodaysStamp() {
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals(RESOURCES + "uploads/user/3/photo.png", UtilsMe.getUserImg(3, false));
		assertEquals(RESOURCES + "uploads/user/3/photo.png?ts=" + today, UtilsMe.getUserImg(3, true));
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
