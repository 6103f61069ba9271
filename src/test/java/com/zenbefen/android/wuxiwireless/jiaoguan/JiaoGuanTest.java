/*
 * Robolectric tests for the trafficManage module, whose tabs are built from the columns the
 * backend returns. The module's JiaoGuanFragment fills a ViewPager through MyFragmentPagerAdapter:
 * news, violations, road cameras and vehicle access. A column the app does not know is left out.
 * The helpers open the module, wait for the pager's adapter and each page's view, and build list
 * rows straight from the wrapped adapter. Sign-in is the static Variable.SETTING_USER_TOKEN. The
 * road and access pages read it when built or clicked, so tests set it before opening a fresh
 * module, and the @After method clears it.
 */
package com.zenbefen.android.wuxiwireless.jiaoguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBReadedBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.SystemPropertyUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.MyFragmentPagerAdapter;
import com.zenbefen.android.wuxiwireless.news.InformationTest;
import com.zenbefen.android.wuxiwireless.news.NewsDetailActivity;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.weizhang.WeiZhangFragment;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class JiaoGuanTest extends BackendTest {

	/**
	 * Clears the static token so that a signed-in state never leaks into the next test.
	 */
	@After
	public void signOut() {
		Variable.SETTING_USER_TOKEN = "";
	}

	/**
	 * Index 0 is left out of the Intent, so the default tab is tested instead of an explicit 0.
	 */
	private static ModuleActivity openTrafficManage(int index) {
		Intent intent = new Intent().putExtra("module_id", "trafficManage");
		if (index != 0) {
			intent.putExtra("index", index);
		}
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
		// The module must host JiaoGuanFragment as its content fragment.
		assertTrue(module.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof JiaoGuanFragment);
		return module;
	}

	private static ViewPager pager(ModuleActivity module) {
		ViewPager pager = (ViewPager) module.findViewById(R.id.viewpager);
		// The tabs come from the column response, so the adapter is set only after that arrives.
		idleUntil("the tabs", () -> pager.getAdapter() != null);
		return pager;
	}

	/** The root view of the pager's page at index, once it is built. */
	private static View page(ViewPager pager, int index) {
		// The pager builds page views lazily, so this waits until the fragment at index has a
		// view.
		idleUntil("page " + index, () -> ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView() != null);
		return ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** Row position of the list under root as a fresh view. */
	private static View row(View root, int listId, int position) {
		XListView list = (XListView) root.findViewById(listId);
		// Asks the wrapped adapter for a new view instead of reading the list's children, so the
		// row reflects the adapter's current data even before the list lays out again. XListView
		// puts its adapter inside a HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	@Test
	public void theColumnsBecomeFourTabsAndTrafficRoadOpensTheThird() throws Exception {
		StandInBackend backend = startBackend("traffic");
		ModuleActivity module = openTrafficManage(0);
		ViewPager pager = pager(module);
		ViewGroup group = (ViewGroup) module.findViewById(R.id.jiaoguan_live_tag_group);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			names.add(((RadioButton) group.getChildAt(i)).getText().toString());
		}
		// The four known columns become four radio buttons in column order.
		assertEquals(Arrays.asList("车讯", "违章", "路况", "车辆进出"), names);
		// The first column request is for the top level, so it has no fid.
		assertEquals(null, backend.requests("/trafficManage_column.php").get(0).query.get("fid"));
		MyFragmentPagerAdapter adapter = (MyFragmentPagerAdapter) pager.getAdapter();
		assertTrue(adapter.getItem(0) instanceof JiaoGuanInfoFragment);
		assertTrue(adapter.getItem(1) instanceof WeiZhangFragment);
		// Each tab index maps to its own fragment type; index 2 is the road page.
		assertTrue(adapter.getItem(2) instanceof JiaoGuanRoadFragment);
		assertTrue(adapter.getItem(3) instanceof JiaoGuanDeliveryFragment);
		assertEquals(0, pager.getCurrentItem());

		Variable.SETTING_USER_TOKEN = "tok";
		// goFixedModule turns "trafficRoad" into a trafficManage start, and the new module must
		// open on tab 2.
		assertTrue(WUtil.goFixedModule(module, "trafficRoad"));
		Intent intent = shadowOf(module).getNextStartedActivity();
		assertEquals("trafficManage", intent.getStringExtra("module_id"));
		ModuleActivity roads = Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
		ViewPager roadsPager = pager(roads);
		assertEquals(2, roadsPager.getCurrentItem());
	}

	@Test
	public void aColumnTheAppDoesNotKnowIsLeftOutAndTheKnownTabsShow() throws Exception {
		startBackend("traffic-newcolumn");
		ModuleActivity module = openTrafficManage(0);
		ViewPager pager = pager(module);
		ViewGroup group = (ViewGroup) module.findViewById(R.id.jiaoguan_live_tag_group);
		// The "traffic-newcolumn" fixture has a column with no matching fragment. Only two tabs
		// are built, which moves the road tab to index 1.
		assertEquals(2, group.getChildCount());
		assertEquals("路况", ((RadioButton) group.getChildAt(1)).getText().toString());
		assertTrue(((MyFragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof JiaoGuanRoadFragment);
		// With no token, the road page shows its login check.
		assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.login_check_layout).getVisibility());
	}

	@Test
	public void policeNewsListsTheColumnsArticlesWithReadMarksAndOpensOne() throws Exception {
		StandInBackend backend = startBackend("traffic");
		SystemPropertyUtil.initSystemProperties(RuntimeEnvironment.getApplication(), null);
		// Article 72 is saved as read in the news module before opening, so its row shows the read
		// colour.
		DBReadedBean read = new DBReadedBean();
		read.setDataId("72");
		read.setModule_id("news");
		Util.getFinalDb().save(read);
		ModuleActivity module = openTrafficManage(0);
		View news = page(pager(module), 0);
		idleUntil("the articles", () -> InformationTest.rows(news).contains("春运交通安全提示"));

		assertEquals(4, ((ViewGroup) news.findViewById(R.id.title_menu)).getChildCount());
		// The second column request fetches the sub-columns of 536; these become the four menu
		// entries.
		assertEquals("536", backend.requests("/trafficManage_column.php").get(1).query.get("fid"));
		StandInBackend.Request list = backend.requests("/trafficManage_news.php").get(0);
		assertEquals("536", list.query.get("column_id"));
		// The first page of articles starts at offset 0.
		assertEquals("0", list.query.get("offset"));
		View unread = row(news, R.id.data_listview, 0);
		View alreadyRead = row(news, R.id.data_listview, 1);
		// The unread row keeps the plain colour, and the read row uses list_item_after_click.
		assertEquals(0xff333333, ((TextView) unread.findViewById(R.id.jiaoguan_info_item_tv1)).getCurrentTextColor());
		assertEquals(module.getResources().getColor(R.color.list_item_after_click),
				((TextView) alreadyRead.findViewById(R.id.jiaoguan_info_item_tv1)).getCurrentTextColor());
		assertEquals("视频", ((TextView) alreadyRead.findViewById(R.id.item_marks)).getText().toString());

		unread.findViewById(R.id.jiaoguan_info_item_layout).performClick();
		Intent detail = shadowOf(module).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("71", detail.getStringExtra("id"));
		shadowOf(Looper.getMainLooper()).idle();
		// Opening an article records it as read: exactly one row for id 71.
		assertEquals(1, Util.getFinalDb().findAllByWhere(DBReadedBean.class, "dataId='71'").size());
	}

	@Test
	public void roadCamerasNeedASignInThenListTheRoadsAndOpenAPicture() throws Exception {
		StandInBackend backend = startBackend("traffic");
		ModuleActivity module = openTrafficManage(2);
		View signedOut = page(pager(module), 2);
		assertEquals(View.VISIBLE, signedOut.findViewById(R.id.login_check_layout).getVisibility());
		signedOut.findViewById(R.id.submit_login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());
		// Only the login screen is started; nothing follows it.
		assertEquals(null, shadowOf(module).getNextStartedActivity());

		Variable.SETTING_USER_TOKEN = "tok";
		// A fresh module is opened after setting the token, because the page checks sign-in when
		// it is built.
		View roads = page(pager(openTrafficManage(2)), 2);
		assertEquals(View.GONE, roads.findViewById(R.id.login_check_layout).getVisibility());
		idleUntil("the roads", () -> InformationTest.rows(roads).contains("太湖大道金城路口"));
		List<StandInBackend.Request> lists = backend.requests("/trafficManage_road.php");
		// The last road request belongs to the signed-in module.
		StandInBackend.Request list = lists.get(lists.size() - 1);
		assertEquals("536", list.query.get("column_id"));
		assertEquals("tok", list.query.get("access_token"));

		View first = row(roads, R.id.data_listview, 0);
		assertEquals(View.GONE, first.findViewById(R.id.road_img_layout).getVisibility());
		// A tap expands the picture area of the tapped row only.
		first.findViewById(R.id.jiaoguan_road_item_layout).performClick();
		JiaoGuanRoadAdapter adapter = (JiaoGuanRoadAdapter) ((HeaderViewListAdapter) ((XListView) roads.findViewById(R.id.data_listview)).getAdapter()).getWrappedAdapter();
		assertEquals(View.VISIBLE, row(roads, R.id.data_listview, 0).findViewById(R.id.road_img_layout).getVisibility());
		assertEquals(View.GONE, row(roads, R.id.data_listview, 1).findViewById(R.id.road_img_layout).getVisibility());
		// The picture URL starts with the road_pic endpoint and ends with the token and the row's
		// dwbh, D001.
		assertTrue(adapter.url, adapter.url.startsWith(Util.getUrl("trafficManage_road_pic.php", null)));
		assertTrue(adapter.url, adapter.url.endsWith("&access_token=tok&dwbh=D001"));
	}

	@Test
	public void vehicleAccessListsItsEntriesAndOpensTheRecordsAndTheApplyPage() throws Exception {
		StandInBackend backend = startBackend("traffic");
		ModuleActivity module = openTrafficManage(3);
		View access = page(pager(module), 3);
		// Moves the main looper's clock on 500 ms, so posts delayed within that window run before
		// the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idleUntil("the entries", () -> InformationTest.rows(access).contains("校园车辆进出"));

		// Without a token, tapping an entry opens the login screen instead of the records.
		row(access, R.id.delivery_listview, 0).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());
		Variable.SETTING_USER_TOKEN = "tok";
		row(access, R.id.delivery_listview, 0).performClick();
		Intent intent = shadowOf(module).getNextStartedActivity();
		assertEquals(JiaoGuanDeliveryActivity.class.getName(), intent.getComponent().getClassName());
		// The entry's id 91 is passed on as fid for the records request.
		assertEquals("91", intent.getStringExtra("fid"));

		JiaoGuanDeliveryActivity records = Robolectric.buildActivity(JiaoGuanDeliveryActivity.class, intent).setup().get();
		View root = records.findViewById(android.R.id.content);
		// The same 500 ms advance is needed before the records arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idleUntil("the records", () -> InformationTest.rows(root).contains("苏B12345进校"));
		StandInBackend.Request list = backend.requests("/trafficManage_deliver.php").get(0);
		assertEquals("91", list.query.get("fid"));
		assertEquals("tok", list.query.get("access_token"));
		View first = row(root, R.id.delivery_listview, 0);
		assertEquals("2026-12-01 08:00", ((TextView) first.findViewById(R.id.deli_time)).getText().toString());
		assertEquals("已通过", ((TextView) first.findViewById(R.id.deli_state)).getText().toString());
		// The first record's state differs from the second's, so the state text must follow each
		// record.
		assertEquals("审核中", ((TextView) row(root, R.id.delivery_listview, 1).findViewById(R.id.deli_state)).getText().toString());
		assertEquals("暂无记录", ((TextView) records.findViewById(R.id.delivery_promte)).getText().toString());

		records.findViewById(R.id.apply_bt).performClick();
		Intent apply = shadowOf(records).getNextStartedActivity();
		// The apply page opens through the package-scoped webview action, with the URL from the
		// response.
		assertEquals(records.getPackageName() + ".webview", apply.getAction());
		assertEquals("http://apply.example/remark", apply.getStringExtra("url"));
	}
}
