/*
 * Base for the group-buy tests that do not use the order setup. start() brings up StandInBackend
 * on a folder, groupbuy by default, and routes other hosts to it. The helpers filter index.php
 * requests by their c and a parameters and page an XListView.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.view.View;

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
	/** Pulls an XListView up as a user does: its footer starts the next page. */
	protected static void loadMore(XListView list) throws Exception {
		// The footer field is private, so it is read by reflection; renaming it in XListView makes
		// this throw NoSuchFieldException.
		Field footer = XListView.class.getDeclaredField("mFooterView");
		footer.setAccessible(true);
		((View) footer.get(list)).performClick();
	}

	/** The index.php requests with the given c and a. */
	protected List<StandInBackend.Request> action(String c, String a) {
		List<StandInBackend.Request> list = backend.requests("/index.php");
		// A request is kept only when both c and a match; a request missing either parameter is
		// dropped.
		list.removeIf(r -> !c.equals(r.query.get("c")) || !a.equals(r.query.get("a")));
		return list;
	}
}
