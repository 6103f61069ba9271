/*
 * Shows one magazine issue's contents: a header with cover image, title, publish date and issue
 * numbers, then an expandable list of its articles grouped by section name. onCreate inflates the
 * layout, reads the issue id from the launching Intent, builds the header and footer, and wires
 * the child click listener. It also posts a delayed message whose handler runs getData. getData
 * reads the issue and its articles through the inherited fdb finder, fills the group and child
 * lists that MyListAdapter reads, attaches the adapter and expands every group. Tapping an article
 * opens ReadArticleDetailActivity with the article id and the issue fields.
 */
package com.zenbefen.android.wuxiwireless.read;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.ReadArticleListBean;
import com.zenbefen.android.library.basewx.bean.ReadMagazineBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class ReadArticleListActivity extends BaseDetailActivity {
    /**
     * Cover preview size in pixels, computed in getViews as fractions of the screen size held in
     * Variable.
     */
    private int width, height;
    private String issueId;
    private ImageView mPreview;
    private TextView mCoverText;
    private TextView mDate;
    private TextView mIssue;
    private TextView mTotalIssue;
    private ExpandableListView mExpandableListView;
    private MyListAdapter mListAdapter;
    private LinearLayout mLayout;

    /**
     * One map per distinct section name, under the key "group_label"; filled by getData.
     */
    private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    /**
     * Parallel to groups: entry i holds the article rows shown under groups[i].
     */
    private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
    /**
     * Distinct section names in the order they are first seen among the issue's articles.
     */
    private List<String> sortNums = new ArrayList<String>();

    /**
     * Copied from the magazine row in getData and forwarded to the detail screen; null until
     * getData has run.
     */
    private String name;
    private String year;
    private String issue;

    // Loads the data shortly after the views are set up
    Handler handler = new Handler() {
        // Any message reaches this handler, which loads the data on the main thread.
        public void handleMessage(android.os.Message msg) {
            getData();
        }
    };


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        mLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.read_article_list, null);
        setContentView(mLayout);
        initBaseViews();

        issueId = getIntent().getStringExtra("issue_id");

        // The message goes to the looper that is running onCreate, so getViews and setListeners
        // finish before getData runs and the header views are no longer null.
        handler.sendEmptyMessageDelayed(0, 200);

        getViews();

        setListeners();
    }

    public void getViews() {
        // For example, a screen of 1080 by 1920 gives 421 by 556, because the int cast truncates
        // 421.2 and 556.8.
        width = (int) (Variable.WIDTH * 0.39);
        height = (int) (Variable.HEIGHT * 0.29);

        View view = getLayoutInflater().inflate(
                R.layout.read_article_list_header, null);
        mPreview = (ImageView) view.findViewById(R.id.read_header_img);
        mCoverText = (TextView) view.findViewById(R.id.read_header_cover_text);
        mDate = (TextView) view.findViewById(R.id.read_header_date);
        mIssue = (TextView) view.findViewById(R.id.read_header_issue);
        mTotalIssue = (TextView) view.findViewById(R.id.read_header_total);
        mPreview.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        View footer=getLayoutInflater().inflate(R.layout.list_footer_14dip, null);

        mExpandableListView = (ExpandableListView) mLayout.findViewById(R.id.read_article_list_elist);
        // The header and footer are added here, before getData calls setAdapter; some Android
        // versions require that order for addHeaderView.
        mExpandableListView.addHeaderView(view);
        mExpandableListView.addFooterView(footer);
    }

    public void setListeners() {


        mExpandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // id is the value from MyListAdapter.getChildId, the article's dataId
                        // parsed as a long; it is turned back into a string here.
                        Intent intent = new Intent(ReadArticleListActivity.this, ReadArticleDetailActivity.class);
                        intent.putExtra("id", id + "");
                        intent.putExtra("issue_id", issueId);
                        intent.putExtra("name", name);
                        intent.putExtra("year", year);
                        intent.putExtra("issue", issue);
                        startActivity(intent);
                        // Returning true reports the click as handled.
                        return true;
                    }
                });
    }


    /**
     * Turns a dash-separated date into Chinese form, so "x-y-z" becomes "x年y月z日". Parts after the
     * third are dropped. A null input, or one with fewer than three parts, throws, and the result
     * is an empty string.
     */
    private String trans(String s) {
        String temp = "";
        try {
            String[] ss = s.split("-");
            temp = ss[0] + "年" + ss[1] + "月" + ss[2] + "日";
        } catch (Exception e) {
            temp = "";
        }

        return temp;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String s) {
        // For example, O'Neil becomes O''Neil. A null input stays null, and string concatenation
        // then writes the text null into the where clause.
        return s == null ? null : s.replace("'", "''");
    }

    private void getData() {

        // get(0) throws IndexOutOfBoundsException when no magazine row has this dataId, so the
        // issue must be stored before this screen opens.
        ReadMagazineBean bean = fdb.findAllByWhere(ReadMagazineBean.class, "dataId='" + escapeSql(issueId) + "'").get(0);

        name = bean.getName();
        year = bean.getYear();
        issue = bean.getIssue();

        setTitle(name);
        mCoverText.setText(bean.getTitle());
        mDate.setText(trans(bean.getPubDate()));
        mIssue.setText("年度期号：" + bean.getIssue());
        mTotalIssue.setText("总第" + bean.getTotalIssue() + "期");
        // decodeFile returns null for a missing or undecodable file, which leaves the preview
        // empty.
        mPreview.setImageBitmap(BitmapFactory.decodeFile(bean.getPicPath()));

        List<String> sortNames = new ArrayList<String>();

        List<ReadArticleListBean> articles = fdb.findAllByWhere(ReadArticleListBean.class, "issueId='" + escapeSql(issueId) + "'");
        for (int i = 0; i < articles.size(); i++) {
            ReadArticleListBean article = articles.get(i);
            sortNames.add(article.getSortName());
        }

        // Removes duplicates while keeping first-seen order; each contains call scans the whole
        // list.
        for (String s : sortNames) {
            if (!sortNums.contains(s)) {
                sortNums.add(s);
            }
        }

        List<ReadArticleListBean> list = new ArrayList<ReadArticleListBean>();
        for (int i = 0; i < sortNums.size(); i++) {
            Map<String, String> group = new HashMap<String, String>();
            group.put("group_label", sortNums.get(i));
            groups.add(group);
            
            List<Map<String, String>> child = new ArrayList<Map<String, String>>();
            
            // The list is replaced on the next line. Each section queries again by issue and
            // section name, so group order comes from the first query and child order from this
            // one.
            list.clear();
            list = fdb.findAllByWhere(ReadArticleListBean.class, "issueId='" + escapeSql(issueId) + "' and sortName='" + escapeSql(sortNums.get(i)) + "'");
            
            for (ReadArticleListBean article : list) {
                Map<String, String> childdata = new HashMap<String, String>();
                childdata.put(
                        "child_id", article.getDataId());
                childdata.put(
                        "child_title", article.getTitle());
                childdata.put(
                        "child_brief", article.getBrief());
                childdata.put(
                        "child_path", article.getPicPath());
                child.add(childdata);
            }
            childs.add(child);
        }

        mListAdapter = new MyListAdapter(this, groups, childs);
        mExpandableListView.setAdapter(mListAdapter);
        // Expands every group so that all articles show without a tap.
        for (int i = 0; i < mListAdapter.getGroupCount(); i++) {
            mExpandableListView.expandGroup(i);
        }
        
    }
    /**
     * Holds the same list objects the activity filled, so it shows whatever getData put in them
     * before setAdapter.
     */
    private class MyListAdapter extends BaseExpandableListAdapter{
        private List<Map<String, String>> groups;
        private List<List<Map<String, String>>> childs;
        private Context context;
        private LayoutInflater mInflater;
        
        public MyListAdapter(Context context, List<Map<String, String>> groupData, List<List<Map<String, String>>> childData){
            this.context = context;
            this.groups = groupData;
            this.childs = childData;
            mInflater = getLayoutInflater();
        }
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null, as getGroup does, because the views read the maps directly by
            // position.
            return null;
        }
    
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // This value reaches onChildClick as id. Long.parseLong throws NumberFormatException
            // if dataId is null or not a decimal number.
            return Long.parseLong(childs.get(groupPosition).get(childPosition).get("child_id"));
        }
    
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.read_article_list_child_item, null);
                holder.topLine = convertView.findViewById(R.id.item_line_top);
                holder.bottomLine = convertView.findViewById(R.id.item_line_bottom);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
                holder.preview = (ImageView)convertView.findViewById(R.id.item_img);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


           Map<String, String> childMap = childs.get(groupPosition).get(childPosition);
			try {
				holder.title.setText(childMap.get("child_title"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				holder.brief.setText(childMap.get("child_brief"));
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            String url = null;
			try {
				url = childMap.get("child_path");
			} catch (Exception e) {
				e.printStackTrace();
			}
             // Loads the article picture from its local file path into the row, passing
             // ImageLoaderUtil.def_50 as the last argument.
             ImageLoaderUtil.loadingImg(ReadArticleListActivity.this.mContext, new File(url),
                     holder.preview, ImageLoaderUtil.def_50);               
                
            // The top divider is hidden on a group's first row and the bottom one is shown only on
            // its last. With three children: row 0 has neither, row 1 has top only, row 2 has
            // both. Both branches set visibility because recycled rows keep their old state.
            if(childPosition == 0){
                	holder.topLine.setVisibility(View.GONE);
            }
            else{
            	holder.topLine.setVisibility(View.VISIBLE);
            }
            if(isLastChild){
                	holder.bottomLine.setVisibility(View.VISIBLE);
            }
            else
            {
            	holder.bottomLine.setVisibility(View.GONE);
            }


            
            return convertView;
        }
    
        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on childs being exactly as long as groups.
            return childs.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }
    
        @Override
        public int getGroupCount() {
            return groups.size();
        }
    
        @Override
        public long getGroupId(int groupPosition) {
            // Every group reports id 0, and hasStableIds returns false.
            return 0;
        }
    
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.read_article_list_group_item, null);
            }
    
            TextView tv = (TextView)convertView.findViewById(R.id.item_name);
            tv.setText(groups.get(groupPosition).get("group_label"));
            // The clickable row takes the tap itself, so tapping a section title does not collapse
            // the list.
            convertView.setClickable(true);
            return convertView;
        }
    
        @Override
        public boolean hasStableIds() {
            return false;
        }
    
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must be true for onChildClick to be called.
            return true;
        }
        
    }

    /**
     * Caches a child row's views in its tag; it is static because it needs nothing from the
     * activity.
     */
    static class ViewHolder{
        TextView title;
        TextView brief;
        View topLine;
        View bottomLine;
        ImageView preview;
    }
}
