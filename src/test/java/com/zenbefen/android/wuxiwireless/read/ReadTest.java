/*
 * Covers the magazine reader. Magazines are shown in a grid with labels for new issues. An issue
 * is downloaded into FinalDb and files, read, reloaded and deleted, and a stored issue is browsed
 * by column with previous and next paging. Waits go through settle, which advances the main looper
 * 600 ms on every poll. Buttons are clicked through clickAfterPause, which keeps clicks half a
 * second apart. startBackendAt serves a rewritten copy of a data folder on the port of the app's
 * configured host, so picture URLs in the answers reach StandInBackend. The last test needs no
 * backend: it stores beans directly through store, article and detail.
 */
package com.zenbefen.android.wuxiwireless.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.ReadArticleDetailBean;
import com.zenbefen.android.library.basewx.bean.ReadArticleImageBean;
import com.zenbefen.android.library.basewx.bean.ReadArticleListBean;
import com.zenbefen.android.library.basewx.bean.ReadBean;
import com.zenbefen.android.library.basewx.bean.ReadMagazineBean;
import com.zenbefen.android.library.basewx.component.flow.FancyCoverFlow;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.interfaces.NewsDetailJSCallback;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import net.tsz.afinal.db.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReadTest extends BackendTest {

	/** Moves the main looper's clock on (delayed loads, layout passes, click debounce) until the condition holds. */
	private static void settle(String what, BooleanSupplier condition) {
		idleUntil(what, () -> {
			// The clock moves inside the condition, so each poll both advances looper time and
			// re-checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			return condition.getAsBoolean();
		});
	}

	/** These buttons take one click in half a second. */
	private static void clickAfterPause(View button) throws InterruptedException {
		// The sleep is real time, so successive clicks are always more than half a second apart.
		Thread.sleep(600);
		button.performClick();
	}

	/** Serves a data folder whose "{apihost}" stands for the backend's own address, as picture hosts do. */
	private void startBackendAt(String folder) throws Exception {
		Properties system = new Properties();
		// The app's raw/system properties give the apihost the app calls, so the served data can
		// point back at the same address.
		try (FileInputStream in = new FileInputStream("src/main/res/raw/system")) {
			system.load(in);
		}
		String apihost = system.getProperty("apihost");
		// A fresh temp directory per call holds the rewritten copy, leaving the source folder
		// untouched.
		Path served = Files.createTempDirectory("read-backend");
		Path source = new File("src/test/resources/backend/" + folder).toPath();
		try (java.util.stream.Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Files.walk yields a directory before its contents, so parent directories exist
				// before files are written into them.
				Path target = served.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else if (file.toString().endsWith(".php")) {
					// Only .php answers are rewritten, read and written as UTF-8; pictures and
					// other files are copied byte for byte.
					Files.write(target, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{apihost}", apihost).getBytes(StandardCharsets.UTF_8));
				} else {
					Files.copy(file, target);
				}
			}
		}
		// The backend listens on apihost's own port, so the app's requests reach it without
		// changing the app's host.
		backend = new StandInBackend(served.toFile(), new URL(apihost).getPort()).start();
	}

	private static ModuleActivity openMagazines() {
		return Robolectric.buildActivity(ModuleActivity.class, new Intent().putExtra("module_id", "read")).setup().get();
	}

	@Test
	public void magazinesShowThreeARowWithNewLabelsClearedOnOpeningAndBackForANewIssue() throws Exception {
		startBackend("read-vote/read");
		ModuleActivity module = openMagazines();
		XListView list = (XListView) module.findViewById(R.id.list_view);
		// After the headers come two data rows and the footer.
		settle("the magazines", () -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2 + 1);
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_label02).getVisibility());
		View lastRow = list.getAdapter().getView(first + 1, null, list);
		assertEquals(View.VISIBLE, lastRow.findViewById(R.id.item_layout01).getVisibility());
		// The last row fills only its first slot. The unused slot is INVISIBLE, which keeps its
		// space in the layout.
		assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.item_layout02).getVisibility());

		// Opening the second magazine passes its id and name. Re-inflating the row then shows its
		// label cleared, while the first magazine's label stays.
		row.findViewById(R.id.item_layout02).performClick();
		Intent open = shadowOf(module).getNextStartedActivity();
		assertEquals(ReadMagazineActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("id"));
		assertEquals("江南", open.getStringExtra("name"));
		row = list.getAdapter().getView(first, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.item_label02).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_label01).getVisibility());

		// A higher current issue from the server brings the label back, with the new number stored.
		backend.stop();
		startBackend("read-vote/read-newer");
		ModuleActivity again = openMagazines();
		XListView newer = (XListView) again.findViewById(R.id.list_view);
		settle("the new issue's label", () -> newer.getAdapter() != null
				&& newer.getAdapter().getView(first, null, newer).findViewById(R.id.item_label02).getVisibility() == View.VISIBLE);
		// One /magazine.php request and a stored currentNper of 13 for magazine 2 show that the
		// server's higher issue replaced the kept one.
		assertEquals(1, backend.requests("/magazine.php").size());
		assertEquals("13", Util.getFinalDb().findAllByWhere(ReadBean.class, "dataId='2'").get(0).getCurrentNper());
	}

	@Test
	public void issueDownloadStoresArticlesAndPicturesThenReadsDeletesAndReloads() throws Exception {
		startBackendAt("read-vote/download");
		ReadMagazineActivity magazine = Robolectric.buildActivity(ReadMagazineActivity.class,
				new Intent().putExtra("id", "1").putExtra("name", "太湖")).setup().get();
		View root = magazine.getWindow().getDecorView();
		FancyCoverFlow flow = (FancyCoverFlow) magazine.findViewById(R.id.read_gallery);
		// The button reading 点击下载 means the issues are in and the shown issue is not downloaded
		// yet.
		settle("the issues", () -> "点击下载".equals(text(root, R.id.read_btn)));
		assertEquals(2, flow.getAdapter().getCount());
		assertEquals("1", backend.requests("/issue.php").get(0).query.get("maga_id"));
		// The flow item's second child is the issue label, combining year, issue number and
		// publish date.
		assertEquals("2026年第3期  2026年03月05日", ((TextView) ((ViewGroup) flow.getAdapter().getView(0, null, flow)).getChildAt(1)).getText().toString());
		assertEquals("封面文章", text(root, R.id.read_cover));
		assertEquals("春到太湖", text(root, R.id.read_cover_text));

		// The click downloads issue 101, the first in the flow, and the button then reads 点击阅读.
		clickAfterPause(magazine.findViewById(R.id.read_btn));
		settle("the download", () -> "点击阅读".equals(text(root, R.id.read_btn)));
		FinalDb fdb = Util.getFinalDb();
		assertEquals("101", backend.requests("/article_list.php").get(0).query.get("issue_id"));
		List<ReadArticleListBean> articles = fdb.findAllByWhere(ReadArticleListBean.class, "issueId='101'");
		assertEquals(2, articles.size());
		// A non-empty file at each stored path shows the pictures were written to disk, not only
		// listed.
		assertTrue(new File(articles.get(0).getPicPath()).length() > 0);
		assertEquals("春到太湖", fdb.findAllByWhere(ReadArticleDetailBean.class, "issueId='101'").get(0).getTitle());
		List<ReadArticleImageBean> pictures = fdb.findAllByWhere(ReadArticleImageBean.class, "issueId='101'");
		assertEquals("1001", pictures.get(0).getAid());
		assertTrue(new File(pictures.get(0).getImgPath()).length() > 0);
		// IsDownload 1 marks the issue as stored, and the delete below sets it back to 0.
		assertEquals("1", fdb.findAllByWhere(ReadMagazineBean.class, "dataId='101'").get(0).getIsDownload());

		clickAfterPause(magazine.findViewById(R.id.read_btn));
		// Once the issue is downloaded, the same button opens ReadArticleListActivity for it.
		Intent read = shadowOf(magazine).getNextStartedActivity();
		assertEquals(ReadArticleListActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("101", read.getStringExtra("issue_id"));

		// Reload fetches the issue again; delete clears it.
		clickAfterPause(magazine.findViewById(R.id.read_reload_btn));
		// A second article_list request with the button back at 点击阅读 marks the reload done. Two
		// stored articles afterwards, not four, show that reload replaces rather than appends.
		settle("the reload", () -> backend.requests("/article_list.php").size() == 2 && "点击阅读".equals(text(root, R.id.read_btn)));
		assertEquals(2, fdb.findAllByWhere(ReadArticleListBean.class, "issueId='101'").size());
		clickAfterPause(magazine.findViewById(R.id.read_delete_btn));
		settle("the deletion", () -> "点击下载".equals(text(root, R.id.read_btn)));
		assertEquals(0, fdb.findAllByWhere(ReadArticleListBean.class, "issueId='101'").size());
		assertEquals(0, fdb.findAllByWhere(ReadArticleImageBean.class, "issueId='101'").size());
		// The issue row itself is kept, only marked as not downloaded.
		assertEquals("0", fdb.findAllByWhere(ReadMagazineBean.class, "dataId='101'").get(0).getIsDownload());

		// The issue list is kept: without the backend the covers still show.
		backend.stop();
		backend = null;
		ReadMagazineActivity offline = Robolectric.buildActivity(ReadMagazineActivity.class,
				new Intent().putExtra("id", "1").putExtra("name", "太湖")).setup().get();
		FancyCoverFlow cached = (FancyCoverFlow) offline.findViewById(R.id.read_gallery);
		// The covers offline come from the kept issue list, so both issues still show.
		settle("the cached issues", () -> cached.getAdapter() != null && cached.getAdapter().getCount() == 2);
	}

	private static void store(Object bean) {
		Util.getFinalDb().save(bean);
	}

	private static ReadArticleListBean article(String id, String title, String sortName) {
		ReadArticleListBean bean = new ReadArticleListBean();
		bean.setDataId(id);
		bean.setIssueId("101");
		bean.setTitle(title);
		bean.setBrief(title + "简介");
		bean.setSortName(sortName);
		bean.setPicPath("");
		return bean;
	}

	/**
	 * preId and nextId chain the articles in reading order; in the data below, 1001 has preId 0
	 * and 1003 has nextId -1 at the two ends.
	 */
	private static ReadArticleDetailBean detail(String id, String title, String content, String preId, String nextId) {
		ReadArticleDetailBean bean = new ReadArticleDetailBean();
		bean.setDataId(id);
		bean.setIssueId("101");
		bean.setTitle(title);
		bean.setBrief(title + "简介");
		bean.setContent(content);
		bean.setPreId(preId);
		bean.setNextId(nextId);
		bean.setSortName("城市");
		return bean;
	}

	@Test
	public void readingADownloadedIssueListsArticlesByColumnAndPagesThroughThem() throws Exception {
		// The issue, three articles, three details and one picture are stored straight into
		// FinalDb, so this test uses no backend.
		ReadMagazineBean issue = new ReadMagazineBean();
		issue.setDataId("101");
		issue.setName("太湖");
		issue.setYear("2026");
		issue.setIssue("3");
		issue.setPubDate("2026-03-05");
		issue.setTitle("春到太湖");
		issue.setTotalIssue("58");
		issue.setIsDownload("1");
		store(issue);
		store(article("1001", "春到太湖", "封面故事"));
		store(article("1002", "老街新貌", "城市"));
		store(article("1003", "地铁通车", "城市"));
		// Article 1002's content carries a pic_0 marker and has a stored picture, and its body is
		// later expected to reference that picture's local imgPath.
		store(detail("1002", "老街新貌", "<p>青石板路。</p><div m2o_mark=\"pic_0\" style=\"display:none\"></div>", "1001", "1003"));
		store(detail("1003", "地铁通车", "<p>三号线开通。</p>", "1002", "-1"));
		store(detail("1001", "春到太湖", "<p>春风吹过湖面。</p>", "0", "1002"));
		ReadArticleImageBean picture = new ReadArticleImageBean();
		picture.setAid("1002");
		picture.setIssueId("101");
		picture.setIndexPic("http://pics.example/p9.png");
		picture.setImgPath("/data/p9.png");
		store(picture);

		ReadArticleListActivity list = Robolectric.buildActivity(ReadArticleListActivity.class, new Intent().putExtra("issue_id", "101")).setup().get();
		ExpandableListView articles = (ExpandableListView) list.findViewById(R.id.read_article_list_elist);
		settle("the articles", () -> articles.getExpandableListAdapter() != null);
		View root = list.getWindow().getDecorView();
		assertEquals("春到太湖", text(root, R.id.read_header_cover_text));
		assertEquals("2026年03月05日", text(root, R.id.read_header_date));
		assertEquals("年度期号：3", text(root, R.id.read_header_issue));
		assertEquals("总第58期", text(root, R.id.read_header_total));
		ExpandableListAdapter columns = articles.getExpandableListAdapter();
		// Articles are grouped by sort name, and 城市 is group 1, holding 1002 and 1003 in that
		// order.
		assertEquals(2, columns.getGroupCount());
		assertEquals("城市", text(columns.getGroupView(1, true, null, articles), R.id.item_name));
		assertEquals(2, columns.getChildrenCount(1));
		assertEquals("地铁通车", text(columns.getChildView(1, 1, true, null, articles), R.id.item_title));

		// The child's packed position is turned into a flat position, which counts group headers,
		// as performItemClick expects.
		int flat = articles.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		// A new empty View is passed in place of the tapped row's view.
		articles.performItemClick(new View(list), flat, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ReadArticleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1002", open.getStringExtra("id"));
		assertEquals("101", open.getStringExtra("issue_id"));

		ReadArticleDetailActivity page = Robolectric.buildActivity(ReadArticleDetailActivity.class, open).setup().get();
		WebView web = (WebView) page.findViewById(R.id.article_detial_content);
		// Both the news interface and a loaded URL must be present before the page is read.
		settle("the page", () -> shadowOf(web).getJavascriptInterface("news") != null && shadowOf(web).getLastLoadedUrl() != null);
		// readpage.html is loaded, then its getBody() fills the page from the "news" interface.
		assertEquals("javascript:getBody()", shadowOf(web).getLastLoadedUrl());
		// Calling the interface directly returns what the page's script would receive.
		NewsDetailJSCallback news = (NewsDetailJSCallback) shadowOf(web).getJavascriptInterface("news");
		assertEquals("老街新貌", news.getTitle());
		assertEquals("老街新貌简介", news.getBrief());
		String body = news.getBody();
		assertTrue(body, body.contains("青石板路") && body.contains("src_link='file:///data/p9.png'"));

		// btn_02 follows nextId, from 1002 to 1003. On 1003, whose nextId is -1, it only toasts.
		clickAfterPause(page.findViewById(R.id.detail_footer_btn_02));
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals("1003", next.getStringExtra("id"));
		ReadArticleDetailActivity last = Robolectric.buildActivity(ReadArticleDetailActivity.class, next).setup().get();
		clickAfterPause(last.findViewById(R.id.detail_footer_btn_02));
		assertEquals("已是最后一篇", ShadowToast.getTextOfLatestToast());
		// The first page is built from the same intent with id 1001, whose preId is 0, so btn_01
		// toasts instead of starting an activity.
		ReadArticleDetailActivity firstPage = Robolectric.buildActivity(ReadArticleDetailActivity.class,
				new Intent(open).putExtra("id", "1001")).setup().get();
		clickAfterPause(firstPage.findViewById(R.id.detail_footer_btn_01));
		assertEquals("已是第一篇", ShadowToast.getTextOfLatestToast());
	}
}
