/*
 * Opens the goods "more detail" screen from a goods bean passed in the intent, then checks the
 * text lines and each picture it loads. The screen sends a Graphic_details request for the bean's
 * id and fills two layouts from the answer: one TextView per info line and one ImageView per
 * picture. Glide loads the pictures without reaching the network, so the test reads each view's
 * pending Glide request to see which address it was asked to load.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.bean.IndexPicBean;
import com.zenbefen.android.wuxiwireless.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupBuyGoodsMoreDetailTest extends GroupBuyTestBase {

	/** The address Glide was asked to load into the view (its request is the view's Glide tag). */
	private static Object loaded(ImageView view) throws Exception {
		// The request is kept under R.id.glide_tag_id. Its private field "model" holds what was
		// passed to Glide's load. If Glide renames that field, getDeclaredField throws
		// NoSuchFieldException.
		Object request = view.getTag(R.id.glide_tag_id);
		Field model = request.getClass().getDeclaredField("model");
		model.setAccessible(true);
		return model.get(request);
	}

	@Test
	public void moreDetailShowsTheTextLinesAndEachOfItsPictures() throws Exception {
		start();
		// Only the id, the two prices and the index picture are set. This is enough for the
		// header, and everything else must come from the Graphic_details answer.
		GroupBuyGoodsBean goods = new GroupBuyGoodsBean();
		goods.setId("g1");
		goods.setPromote_price("99");
		goods.setOriginal_price("168");
		IndexPicBean index = new IndexPicBean();
		index.setUrl("http://img.example/g1.jpg");
		goods.setIndexpic(index);
		GroupBuyGoodsMoreDetailActivity more = Robolectric.buildActivity(GroupBuyGoodsMoreDetailActivity.class,
				new Intent().putExtra("bean", goods)).setup().get();
		LinearLayout pics = (LinearLayout) more.findViewById(R.id.groupbuy_detail_goodsmore_pic_layout);
		idleUntil("the pictures", () -> pics.getChildCount() == 2);
		assertEquals("g1", action("goods", "Graphic_details").get(0).query.get("id"));
		assertEquals("¥ 99", ((TextView) more.findViewById(R.id.groupbuy_detail_goodsmore_price1)).getText().toString());
		LinearLayout info = (LinearLayout) more.findViewById(R.id.groupbuy_detail_goodsmore_info_layout);
		// The info layout holds two lines, and each line's text is prefixed with "• ".
		assertEquals(2, info.getChildCount());
		assertEquals("• 肥牛两份", ((TextView) info.getChildAt(1)).getText().toString());
		assertEquals("http://img.example/m1.jpg", loaded((ImageView) pics.getChildAt(0)));
		assertEquals("http://img.example/m2.jpg", loaded((ImageView) pics.getChildAt(1)));
	}
}
