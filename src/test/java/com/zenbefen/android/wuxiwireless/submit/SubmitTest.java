/*
 * Covers the tip feature: the tip list and its columns in SubmitFragmentNew, the user's own tips,
 * one tip's detail screen, and sending a new tip from SubmitSendActivity. Each test starts a
 * backend scenario, builds the screen with Robolectric and waits on visible texts. It then reads
 * the backend's request log for the query or form body that was sent. Login state lives in the
 * static Variable fields, which some tests set and signOut clears after every test. Row views are
 * built through the wrapped adapter, so header rows do not shift positions.
 */
package com.zenbefen.android.wuxiwireless.submit;

import static com.zenbefen.android.wuxiwireless.news.InformationTest.listShowing;
import static com.zenbefen.android.wuxiwireless.news.InformationTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CreateCommentActivity;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.news.InformationTest;
import com.zenbefen.android.wuxiwireless.share.SharePlatsActivity;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.vod.VideoPlayerActivity;
import com.zenbefen.backend.StandInBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SubmitTest extends BackendTest {

	@After
	public void signOut() {
		// Variable keeps the token and user id statically for the whole run, so they are reset
		// after each test to stop one test's login reaching the next.
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
	}

	/**
	 * Builds the module from the given intent and advances the main looper by 600 ms, so the
	 * fragment is in the content area before it is cast and returned.
	 */
	private static SubmitFragmentNew tips(Intent intent) {
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return (SubmitFragmentNew) module.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static View wrapped(ListView list, int i) {
		// Asks the wrapped adapter, so position 0 is the first real row and not a header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	@Test
	public void tipsAreListedUnderTheirColumnsAndPageOnByTheirCount() throws Exception {
		StandInBackend backend = startBackend("contribute/tips");
		SubmitFragmentNew tips = tips(new Intent().putExtra("module_id", "contribute"));
		View root = tips.getView();
		idleUntil("the tips", () -> InformationTest.rows(root).contains("人民路口红绿灯坏了"));
		List<String> texts = texts(root);
		assertTrue(texts.containsAll(Arrays.asList("全部", "交通", "城建")));
		// The first request, for the 全部 column, carries no sort_id at all.
		assertEquals(null, backend.requests("/contribute_show.php").get(0).query.get("sort_id"));
		ListView list = listShowing(root, "人民路口红绿灯坏了");
		assertTrue(texts(wrapped(list, 0)).containsAll(Arrays.asList("138****5678", "交通", "人民路口红绿灯坏了", "03月05日 14:05")));
		// The reply marker is visible on row 0 and gone on row 1, so it follows each tip's own
		// data.
		assertEquals(View.VISIBLE, wrapped(list, 0).findViewById(R.id.submit_all_reply_img).getVisibility());
		assertEquals(View.GONE, wrapped(list, 1).findViewById(R.id.submit_all_reply_img).getVisibility());
		assertEquals("老王", text(wrapped(list, 1), R.id.submit_all_name_tv));

		tips.onLoadMore();
		idleUntil("the next page", () -> Collections.frequency(InformationTest.rows(root), "老王") == 2);
		// The next page's offset equals the number of tips already shown, which is two here, so
		// the second request asks from offset 2 and a second 老王 row appears.
		assertEquals("2", backend.requests("/contribute_show.php").get(1).query.get("offset"));
	}

	@Test
	public void aRefreshAndALoadMoreWithTheServerDownBothFail() throws Exception {
		StandInBackend backend = startBackend("contribute/tips");
		SubmitFragmentNew tips = tips(new Intent().putExtra("module_id", "contribute"));
		idleUntil("the tips", () -> InformationTest.rows(tips.getView()).contains("人民路口红绿灯坏了"));
		backend.stop();
		// The count is taken after the stop, so the refresh and the load-more must each add one
		// toast, two in total.
		int shown = ShadowToast.shownToastCount();
		tips.onRefresh();
		tips.onLoadMore();
		idleUntil("both failures", () -> ShadowToast.shownToastCount() == shown + 2);
	}

	@Test
	public void myTipsAskToLogInElseListTheUsersTipsByAuditAndPageOn() throws Exception {
		StandInBackend backend = startBackend("contribute/tips");
		// Index 1 opens the my-tips tab; with no token set, it shows the login prompt.
		View out = tips(new Intent().putExtra("module_id", "contribute").putExtra("index", 1)).getView();
		assertEquals(View.VISIBLE, out.findViewById(R.id.submit_login).getVisibility());

		Variable.SETTING_USER_TOKEN = "tok-9";
		Variable.SETTING_USER_ID = "9";
		// goFixedModule with "wodebaoliao" starts a module intent, and that intent is used to
		// build the screen, now with a token and user id set.
		Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
		WUtil.goFixedModule(mine, "wodebaoliao");
		View root = tips(shadowOf(mine).getNextStartedActivity()).getView();
		ListView list = (ListView) root.findViewById(R.id.submit_my_view_layout).findViewById(R.id.tag_listView);
		// 井盖丢失 in row 1 marks the user's list as loaded.
		idleUntil("my tips", () -> list.getAdapter() != null && "井盖丢失".equals(text(wrapped(list, 1), R.id.submit_my_content_tv)));
		StandInBackend.Request asked = backend.requests("/contribute_show_self.php").get(0);
		assertEquals("tok-9", asked.query.get("access_token"));
		assertEquals("9", asked.query.get("user_id"));
		assertEquals("已审核", text(wrapped(list, 0), R.id.submit_my_state_tv));
		// Row 0 (已审核) and row 1 get different background colours on their state label, so the
		// colour follows each tip's audit state.
		assertEquals(0xff38c697, ((ColorDrawable) wrapped(list, 0).findViewById(R.id.submit_my_state_tv).getBackground()).getColor());
		assertEquals(0xffdd5858, ((ColorDrawable) wrapped(list, 1).findViewById(R.id.submit_my_state_tv).getBackground()).getColor());

		// The last adapter row, the footer, is clicked to load more; the wrapped list grows to 40
		// rows and the second request asks from offset 20.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idleUntil("the next page", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 40);
		assertEquals("20", backend.requests("/contribute_show_self.php").get(1).query.get("offset"));
	}

	@Test
	public void columnsThatFailUncachedShowTheFailureViewAndATapLoadsThemOnce() throws Exception {
		// Deletes any cached column list for contribute_sort.php, so saved columns cannot hide the
		// failure.
		Util.delete(Util.getFinalDb(), DBListBean.class, Util.getUrl("contribute_sort.php", null));
		// Under this scenario the column request fails, and with nothing cached the failure view
		// shows while the loading view is hidden.
		StandInBackend failing = startBackend("contribute/audio-tip");
		View root = tips(new Intent().putExtra("module_id", "contribute")).getView();
		idleUntil("the failure", () -> root.findViewById(R.id.load_failure_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.request_loading_layout).getVisibility());

		failing.stop();
		startBackend("contribute/tips");
		// After the tap the columns load once: 全部 must appear exactly one time, so it would count
		// two if the columns were added twice.
		root.findViewById(R.id.load_failure_layout).performClick();
		idleUntil("the columns", () -> texts(root).contains("交通"));
		assertEquals(1, Collections.frequency(texts(root), "全部"));
		assertEquals(View.GONE, root.findViewById(R.id.load_failure_layout).getVisibility());
	}

	private SubmitDetailActivity tip(String id) {
		// Opens the detail screen for the given tip id and advances the main looper by 300 ms
		// before returning it.
		SubmitDetailActivity tip = Robolectric.buildActivity(SubmitDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return tip;
	}

	/** The tip itself, the list's third header row. */
	private static View header(SubmitDetailActivity tip) {
		ListView list = (ListView) tip.findViewById(R.id.listView);
		// Uses the unwrapped adapter, because the tip itself is header row 2 and not a wrapped
		// row.
		return list.getAdapter().getView(2, null, list);
	}

	@Test
	public void aTipShowsItsAuthorColumnReplyTextPicturesAndComments() throws Exception {
		StandInBackend backend = startBackend("contribute/tips");
		SubmitDetailActivity tip = tip("31");
		ListView list = (ListView) tip.findViewById(R.id.listView);
		// The wait ends when the header shows a picture count of 3张; the other header fields are
		// read after that.
		idleUntil("the tip", () -> list.getAdapter() != null && "3张".equals(text(header(tip), R.id.submit_detail_num_tv)));
		View head = header(tip);
		assertEquals("138****5678", text(head, R.id.submit_detail_name_tv));
		assertEquals("交通", text(head, R.id.submit_detail_sort_tv));
		assertEquals("03月05日 14:05", text(head, R.id.submit_detail_time_tv));
		assertEquals("已转交交警", text(head, R.id.submit_detail_reply_content_tv));
		assertEquals("人民路口红绿灯坏了，车辆拥堵", text(head, R.id.submit_detail_content_tv));
		assertEquals(View.VISIBLE, head.findViewById(R.id.submit_detail_video_layout).getVisibility());
		assertEquals("31", backend.requests("/contribute_detail.php").get(0).query.get("id"));
		// Comments are fetched with the tip id as cid and contribute as mod_uniqueid.
		StandInBackend.Request comments = backend.requests("/comment.php").get(0);
		assertEquals("31", comments.query.get("cid"));
		assertEquals("contribute", comments.query.get("mod_uniqueid"));
		assertEquals("已经修好了", text(wrapped(list, 0), R.id.submit_comment_content_tv));
	}

	@Test
	public void aTipsPicturesVideoShareAndCommentOpenTheirScreens() throws Exception {
		startBackend("contribute/tips");
		SubmitDetailActivity tip = tip("31");
		ListView list = (ListView) tip.findViewById(R.id.listView);
		idleUntil("the tip", () -> list.getAdapter() != null && "3张".equals(text(header(tip), R.id.submit_detail_num_tv)));
		View head = header(tip);

		head.findViewById(R.id.submit_detail_img_layout).performClick();
		Intent pictures = shadowOf(tip).getNextStartedActivity();
		// Pictures open through an implicit action made of the package name plus .viewimgs,
		// carrying all three picture urls.
		assertEquals(tip.getPackageName() + ".viewimgs", pictures.getAction());
		assertEquals(3, pictures.getStringArrayListExtra("urls").size());

		head.findViewById(R.id.submit_detail_video_layout).performClick();
		Intent video = shadowOf(tip).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://media.example/tip31.mp4", video.getStringExtra("url"));

		// The share and comment buttons are on the screen itself, not in the header row.
		tip.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(tip).getNextStartedActivity();
		assertEquals(SharePlatsActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBundleExtra("extra").getString("content").contains("人民路口红绿灯坏了"));
		assertTrue(share.getBundleExtra("extra").containsKey("pic_path"));

		tip.findViewById(R.id.font_img).performClick();
		Intent comment = shadowOf(tip).getNextStartedActivity();
		assertEquals(CreateCommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("31", comment.getBundleExtra("extra").getString("id"));
		assertEquals("contribute", comment.getBundleExtra("extra").getString("mod_uniqueid"));
	}

	@Test
	public void anAudioTipPlaysThroughTheBroadcastService() throws Exception {
		startBackend("contribute/audio-tip");
		SubmitDetailActivity tip = tip("33");
		idleUntil("the tip", () -> tip.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
		ListView list = (ListView) tip.findViewById(R.id.listView);
		idleUntil("the list", () -> list.getAdapter() != null);
		View head = header(tip);
		assertEquals(View.VISIBLE, head.findViewById(R.id.submit_detail_audio_layout).getVisibility());
		// The looper is drained after the tap, before the started service is read.
		head.findViewById(R.id.submit_detail_audio_left_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf(tip).getNextStartedService();
		assertEquals(BroadcastService.class.getName(), play.getComponent().getClassName());
		assertEquals("play", play.getStringExtra("play"));
		assertEquals("http://media.example/tip33.amr", play.getStringExtra("url"));
	}

	@Test
	public void aTipIsSentWithItsColumnShortcutPhotoPhoneAndLocationThenCloses() throws Exception {
		StandInBackend backend = startBackend("contribute/tips");
		Variable.SETTING_USER_TOKEN = "tok-9";
		// A fixed location is given to the location client; its latitude and longitude must appear
		// in the posted body.
		LocationClient.setTestLocation(31.5, 120.3, "某市", "人民路1号");
		SubmitSendActivity send = Robolectric.buildActivity(SubmitSendActivity.class, new Intent().putExtra("id", "6")).setup().get();
		GridView shortcuts = (GridView) send.findViewById(R.id.submit_send_tag_gv);
		idleUntil("the shortcuts", () -> shortcuts.getAdapter() != null && shortcuts.getAdapter().getCount() == 2);
		// Only the latest fastinput request is checked, and it must name column 6, the id the
		// screen was opened with.
		assertEquals("6", backend.requests("/contribute_fastinput.php").get(backend.requests("/contribute_fastinput.php").size() - 1).query.get("id"));
		// Shortcut 0 fills the content, and 人民路口 is appended to it; the body check shows that the
		// shortcut text ends in a space.
		shortcuts.performItemClick(null, 0, 0);
		EditText content = (EditText) send.findViewById(R.id.submit_send_content_tv);
		content.setText(content.getText() + "人民路口");
		// A real 8×8 JPEG is written to the cache folder and handed back as if the picker had
		// returned it with request code 2.
		File photo = new File(send.getCacheDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		send.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		idleUntil("the photo", () -> send.findViewById(R.id.submit_send_pic_1).getVisibility() == View.VISIBLE);

		((View) send.findViewById(R.id.submit_btn).getParent()).performClick();
		// The submit button's parent was clicked, not the button; sending first asks for a phone
		// number in a dialog, and confirming it starts the upload.
		AlertDialog phone = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.input_tel_et)).setText("13912345678");
		phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.isFinishing());
		StandInBackend.Request post = backend.requests("/contribute.php").get(0);
		assertEquals("POST", post.method);
		assertEquals("tok-9", post.query.get("access_token"));
		// The multipart body is searched as plain text for the content, the phone number, both
		// coordinates and a photos[] file part.
		for (String part : Arrays.asList("红绿灯坏了 人民路口", "13912345678", "31.5", "120.3", "name=\"photos[]\"")) {
			assertTrue(part, post.body.contains(part));
		}
		// The sort_id part's value must be 6, on its own line after the part headers.
		assertTrue(post.body.matches("(?s).*name=\"sort_id\".*\\r?\\n6\\r?\\n.*"));
	}

	@Test
	public void anEmptyTipIsNotSent() throws Exception {
		StandInBackend backend = startBackend("contribute/tips");
		Variable.SETTING_USER_TOKEN = "tok-9";
		SubmitSendActivity send = Robolectric.buildActivity(SubmitSendActivity.class).setup().get();
		((View) send.findViewById(R.id.submit_btn).getParent()).performClick();
		// The toast is checked at once; the looper is then drained to show that no post follows
		// and the screen stays open.
		assertEquals("请输入报料内容", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backend.requests("/contribute.php").isEmpty());
		assertFalse(send.isFinishing());
	}
}
