/*
 * Pages through images named in the intent, with the title showing the current page as n/total.
 * Each page is a new ImageView filled by ImageLoaderUtil, from the network for http addresses and
 * from a file otherwise, and removed when the pager drops it.
 */
package com.zenbefen.android.wuxiwireless.images;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 看大图（action "<package>.viewimgs"）：extras "urls"（地址或本地路径的列表）和"position"，或只有一张的"url"
 */
public class ImagesPreviewActivity extends BaseDetailActivity {

	private ViewPager viewPager;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_photo);
		urls = getIntent().getStringArrayListExtra("urls");
		// With neither extra the pager is empty and the title reads 1/0.
		if (urls == null) {
			urls = new ArrayList<String>();
			if (getIntent().getStringExtra("url") != null) {
				urls.add(getIntent().getStringExtra("url"));
			}
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PreviewAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		// ViewPager clamps an out-of-range position, so the title is built from the item actually
		// shown.
		viewPager.setCurrentItem(position);
		showTitle(viewPager.getCurrentItem());
	}

	private void showTitle(int position) {
		actionBar.setTitle((position + 1) + "/" + urls.size());
	}

	private class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(mContext);
			String url = urls.get(position);
			// Anything starting with "http", https included, goes to the network loader;
			// everything else counts as a local path.
			if (url.startsWith("http")) {
				ImageLoaderUtil.loadingImg(mContext, url, image, ImageLoaderUtil.def_580x330, 0, 0);
			} else {
				ImageLoaderUtil.loadingImg(mContext, new File(url), image, ImageLoaderUtil.def_580x330);
			}
			// The view itself is the page key, which isViewFromObject compares by identity.
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
