/*
 * Robolectric tests of the help module's screens against the help and help-no-guide backend
 * fixtures. ModuleActivity is opened with a module_id, and optionally a tab index. The visible
 * child fragment of its content fragment shows which tab it chose. The other tests build the
 * question, detail, expert, reply and comment activities directly. They wait on views, toasts or
 * the requests the backend records. Sign-in is the static token and user id on Variable: some
 * tests set them, and the reset after each test clears them.
 */
package com.zenbefen.android.wuxiwireless.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.ModuleActivity;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.backend.StandInBackend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HelpTest extends BackendTest {

	@After
	public void signOut() {
		// Both values are static, so without this reset a signed-in test would leave the next test
		// signed in. The login-view check in the my-help test would then fail.
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_ID = "";
	}

	private static ModuleActivity module(Intent intent) {
		return Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
	}

	private static Fragment shownTab(ModuleActivity activity) {
		// Idling first runs pending main-thread work, such as fragment transactions. The lookup
		// then returns the first visible child of the fragment in android.R.id.content, or null
		// when none is visible.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment help = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		for (Fragment tab : help.getChildFragmentManager().getFragments()) {
			if (tab.isVisible()) {
				return tab;
			}
		}
		return null;
	}

	@Test
	public void eachEntryOpensItsTab() throws Exception {
		startBackend("help");
		// seekhelp opens the module on the hot tab and seekpro on the expert tab.
		assertTrue(shownTab(module(new Intent().putExtra("module_id", "seekhelp"))) instanceof HelpHotFragment);
		assertTrue(shownTab(module(new Intent().putExtra("module_id", "seekpro"))) instanceof HelpExpertFragment);

		Variable.SETTING_USER_TOKEN = "tok-9";
		Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
		// With a token set, jumping to the wodehuzhu module from a plain activity starts an
		// intent. That intent is replayed into a new ModuleActivity, which must land on the mine
		// tab.
		WUtil.goFixedModule(mine, "wodehuzhu");
		assertTrue(shownTab(module(shadowOf(mine).getNextStartedActivity())) instanceof HelpMineFragment);
	}

	@Test
	public void hotQuestionsAreListedCachedAndOpened() throws Exception {
		StandInBackend backend = startBackend("help");
		ModuleActivity hot = module(new Intent().putExtra("module_id", "seekhelp"));
		ListView list = (ListView) shownTab(hot).getView().findViewById(R.id.list_view);
		idleUntil("the questions", () -> rows(list) == 2);
		// The hot list is asked for with is_push set to 1.
		assertTrue(backend.requests("/seekhelp.php").stream().anyMatch(r -> "1".equals(r.query.get("is_push"))));
		assertEquals("小李 向 王律师 提问", ((TextView) list.getChildAt(2).findViewById(R.id.item_name)).getText().toString());

		// Position 2 is the same row whose text was read above. Tapping it starts
		// HelpDetailActivity with the question's id as a string extra.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent detail = shadowOf(hot).getNextStartedActivity();
		assertEquals(HelpDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("id"));

		backend.stop();
		// The backend is stopped, yet a fresh module still lists the same 2 questions, so they
		// come from what the first screen kept.
		ModuleActivity again = module(new Intent().putExtra("module_id", "seekhelp"));
		assertEquals(2, rows((ListView) shownTab(again).getView().findViewById(R.id.list_view)));
	}

	@Test
	public void anExpertsPageShowsTheExpertAndTheirAnswers() throws Exception {
		startBackend("help");
		HelpExpertDetailActivity expert = Robolectric.buildActivity(HelpExpertDetailActivity.class, new Intent().putExtra("id", "3")).setup().get();
		TextView count = (TextView) expert.findViewById(R.id.expert_detail_count);
		// Polling on the count text waits until the expert's data has reached the page, and only
		// then is the name checked.
		idleUntil("the expert", () -> "12人次".equals(count.getText().toString()));
		assertEquals("王律师", ((TextView) expert.findViewById(R.id.expert_detail_name)).getText().toString());

		expert.findViewById(R.id.expert_detail_question).performClick();
		Intent answers = shadowOf(expert).getNextStartedActivity();
		assertEquals(HelpExpertReplyActivity.class.getName(), answers.getComponent().getClassName());
		// The intent that the question button started is built into the reply screen, which must
		// list one answer.
		HelpExpertReplyActivity reply = Robolectric.buildActivity(HelpExpertReplyActivity.class, answers).setup().get();
		ListView list = (ListView) reply.findViewById(R.id.list_view);
		idleUntil("the answers", () -> rows(list) == 1);
	}

	@Test
	public void myHelpAsksTheSignedInUserToLogInElseListsTheirQuestions() throws Exception {
		StandInBackend backend = startBackend("help");
		// Index 1 picks the mine tab. While signed out, it shows the login view rather than lists.
		Intent mine = new Intent().putExtra("module_id", "seekhelp").putExtra("index", 1);
		assertEquals(View.VISIBLE, module(mine).findViewById(R.id.help_mine_login).getVisibility());

		Variable.SETTING_USER_TOKEN = "tok-9";
		Variable.SETTING_USER_ID = "9";
		// Signed in, the same intent makes the tab ask for its lists, and one of those requests
		// has joint set to 1.
		module(mine);
		idleUntil("my lists", () -> backend.requests("/seekhelp.php").stream().anyMatch(r -> "1".equals(r.query.get("joint"))));
	}

	@Test
	public void askingPostsTheQuestionWithThePhoneAndCloses() throws Exception {
		StandInBackend backend = startBackend("help");
		Variable.SETTING_USER_TOKEN = "tok-9";
		Intent intent = new Intent().putExtra("id", "7").putExtra("name", "法律").putExtra("account_id", "3");
		HelpQuestionActivity ask = Robolectric.buildActivity(HelpQuestionActivity.class, intent).setup().get();
		((EditText) ask.findViewById(R.id.submit_send_content_tv)).setText("车位被占");
		((View) ask.findViewById(R.id.submit_btn).getParent()).performClick();
		// The click goes to the submit button's parent. It raises a dialog asking for a phone
		// number, and confirming the dialog sends the question.
		AlertDialog phone = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.input_tel_et)).setText("13912345678");
		phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Success shows the upload toast and finishes the screen. The POST body holds both the
		// question text and the number, and the number is also stored in shared preferences under
		// mobile.
		idleUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ask.isFinishing());
		StandInBackend.Request post = backend.requests("/seekhelp_create.php").get(0);
		assertEquals("POST", post.method);
		assertTrue(post.body.contains("车位被占") && post.body.contains("13912345678"));
		assertEquals("13912345678", SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication()).get("mobile", ""));
	}

	@Test
	public void aQuestionShowsItsCountsIsFollowedAndReloadsAfterAComment() throws Exception {
		StandInBackend backend = startBackend("help");
		Variable.SETTING_USER_TOKEN = "tok-9";
		HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, new Intent().putExtra("id", "501")).setup().get();
		// The attention count fills in only once the question has loaded, so it serves as the
		// ready signal before the reply count is checked.
		idleUntil("the question", () -> "2人关注".equals(((TextView) detail.findViewById(R.id.item_attention)).getText().toString()));
		assertEquals("3人回复", ((TextView) detail.findViewById(R.id.item_msg)).getText().toString());

		detail.findViewById(R.id.footer_attention_btn).performClick();
		idleUntil("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Following sends the signed-in token as access_token.
		assertEquals("tok-9", backend.requests("/seekhelp_joint_create.php").get(0).query.get("access_token"));

		detail.findViewById(R.id.footer_comment_btn).performClick();
		// The comment screen is opened for a result. Its intent is rebuilt into that screen so
		// that the question's id travels along; it comes back as cid 501 in the request.
		Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
		HelpCommentCreateActivity comment = Robolectric.buildActivity(HelpCommentCreateActivity.class, write).setup().get();
		((EditText) comment.findViewById(R.id.comment_edit_input)).setText("找物业");
		comment.findViewById(R.id.navbar_submit).performClick();
		idleUntil("the comment", () -> !backend.requests("/seekhelp_comment_create.php").isEmpty());
		assertEquals("501", backend.requests("/seekhelp_comment_create.php").get(0).query.get("cid"));
		// Loads are counted before the result arrives, so the wait below passes only on a load
		// caused by result code 100.
		int loads = backend.requests("/seekhelp_detail.php").size();
		shadowOf(detail).receiveResult(write, 100, null);
		idleUntil("the reload", () -> backend.requests("/seekhelp_detail.php").size() > loads);
	}

	@Test
	public void theCommentScreenClosesWithItsResultOnlyWhenTheServerTookTheComment() throws Exception {
		startBackend("help");
		HelpCommentCreateActivity comment = Robolectric.buildActivity(HelpCommentCreateActivity.class, new Intent().putExtra("id", "501")).setup().get();
		comment.findViewById(R.id.navbar_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty input keeps the screen open. Once text is entered, the screen finishes with
		// result code 100, the code the detail screen reloads on.
		assertFalse(comment.isFinishing());

		((EditText) comment.findViewById(R.id.comment_edit_input)).setText("找物业");
		comment.findViewById(R.id.navbar_submit).performClick();
		idleUntil("the comment", comment::isFinishing);
		assertEquals(100, shadowOf(comment).getResultCode());
	}

	@Test
	public void askingUnderTheFirstExpertWhoseGuideFailsShowsTheFailureView() throws Exception {
		StandInBackend backend = startBackend("help-no-guide");
		Variable.SETTING_USER_TOKEN = "tok-9";
		HelpQuestionActivity ask = Robolectric.buildActivity(HelpQuestionActivity.class).setup().get();
		idleUntil("the guide's failure", () -> ask.findViewById(R.id.loading_failure_layout).getVisibility() == View.VISIBLE);
		// The screen was built with no extras, yet its guide request still names expert 3. The
		// help-no-guide answer then brings up the failure view.
		assertEquals("3", backend.requests("/seekhelp_account_detail.php").get(0).query.get("id"));
	}
}
