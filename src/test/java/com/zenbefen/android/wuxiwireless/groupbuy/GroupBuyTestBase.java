package com.zenbefen.android.wuxiwireless.groupbuy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.wuxiwireless.BackendTest;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.backend.StandInBackend;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The group-buy screens against the backend stand-in: requests to the group-buy hosts (one https)
 * are routed to it, which answers index.php by c/a or __hgActionType from backend/groupbuy.
 */
public abstract class GroupBuyTestBase extends BackendTest {

	protected StandInBackend start() throws Exception {
		return start("groupbuy");
	}

	protected StandInBackend start(String folder) throws Exception {
		StandInBackend started = startBackend(folder);
		routeOtherHostsToBackend();
		return started;
	}

	/** Data rows of a list, its header and footer rows left out. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Pulls an XListView up as a user does: its footer starts the next page. */
	protected static void loadMore(XListView list) throws Exception {
		Field footer = XListView.class.getDeclaredField("mFooterView");
		footer.setAccessible(true);
		((View) footer.get(list)).performClick();
	}

	/** The index.php requests with the given c and a. */
	protected List<StandInBackend.Request> action(String c, String a) {
		List<StandInBackend.Request> list = backend.requests("/index.php");
		list.removeIf(r -> !c.equals(r.query.get("c")) || !a.equals(r.query.get("a")));
		return list;
	}

	/** A TextView under root that shows text, or null. */
	protected static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
