/*
 * Opens either the comment-writing screen or the comment list, passing caller data under the
 * "extra" Bundle key. The constants are key names that CreateCommentActivity reads from that
 * Bundle and sends as request parameters.
 */
package com.zenbefen.android.wuxiwireless.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CommentUtil {
    public static final String APP_ID = "app_uniqueid";
    public static final String CID = "cid";
    public static final String CMID = "cmid";
    public static final String COLUMN_ID = "column_id";
    public static final String CONTENT = "content";
    public static final String CONTENTID = "contentid";
    public static final String CONTENT_ID = "CONTENT_ID";
    public static final String ID = "id";
    public static final String MOD_ID = "mod_uniqueid";
    public static final String TITLE = "content_title";

    public static void goToComment(Context context, String module_id, boolean toCreate, Bundle bundle) {
        Class<?> classs;
        if (toCreate) {
            classs = CreateCommentActivity.class;
        } else {
            classs = CommentListActivity.class;
        }
        Intent intent = new Intent(context, classs);
        Bundle b = bundle;
        // A missing bundle becomes an empty one, so the started activity's getBundleExtra("extra")
        // returns a Bundle rather than null.
        if (bundle== null) {
            b = new Bundle();
        }
        intent.putExtra("extra", b);
        context.startActivity(intent);
    }
}
