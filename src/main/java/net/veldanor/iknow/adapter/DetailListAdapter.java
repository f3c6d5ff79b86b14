/*
 * Feeds an expandable list with the answers of one question from an InfoBean: each answer is a
 * group and its comments are that group's children. Groups are numbered with all best answers
 * first, then the normal answers. Every lookup method splits a group position at the best-answer
 * count to pick the list and the index within it. Views come from holder objects that inflate a
 * row layout once and store themselves on it as its tag, so recycled rows are refilled rather than
 * inflated again. Until reset is given a bean with data, the group count is zero.
 */
package net.veldanor.iknow.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import net.veldanor.iknow.R;
import net.veldanor.iknow.query.InfoBean;

public class DetailListAdapter extends BaseExpandableListAdapter {
    private BitmapUtils mBitmapUtils;
    private Context mContext;
    /**
     * Null until reset is called. reset may also set it back to null, which the count helpers
     * treat as no answers.
     */
    private InfoBean mInfoBean;

    public DetailListAdapter(@NonNull Context context, @NonNull BitmapUtils bitmapUtils) {
        mContext = context;
        mBitmapUtils = bitmapUtils;
        mInfoBean = null;
    }

    public void reset(InfoBean infoBean) {
        mInfoBean = infoBean;
        // notifyDataSetChanged makes the list ask again for counts and views from the new bean.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // With 2 best answers and 3 normal ones this is 5: groups 0 and 1 are best answers, and
        // groups 2 to 4 are answers 0 to 2.
        return getBestAnswerGroupCount() + getNormalAnswerGroupCount();
    }

    private int getBestAnswerGroupCount() {
        int result = 0;
        // A null bean, data object or list anywhere on the chain raises a NullPointerException. It
        // is caught, so the count falls back to 0 instead of crashing the list.
        try {
            result = mInfoBean.getData().getBestAnswers().size();
        } catch (NullPointerException e) {
        }
        return result;
    }

    private int getNormalAnswerGroupCount() {
        int result = 0;
        try {
            result = mInfoBean.getData().getAnswers().size();
        } catch (NullPointerException e) {
        }
        return result;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike the count helpers, this and the two lookups below do not guard against null. They
        // rely on being called only for positions below getGroupCount, which is zero when anything
        // on the chain is null.
        int count = getBestAnswerGroupCount();
        return groupPosition < count ?
                mInfoBean.getData().getBestAnswers().get(groupPosition).getComments().size() :
                mInfoBean.getData().getAnswers().get(groupPosition - count).getComments().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        int count = getBestAnswerGroupCount();
        // Positions at or past the best-answer count are shifted down by it: with 2 best answers,
        // group 3 maps to getAnswers().get(1).
        return groupPosition < count ?
                mInfoBean.getData().getBestAnswers().get(groupPosition) :
                mInfoBean.getData().getAnswers().get(groupPosition - count);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int count = getBestAnswerGroupCount();
        return groupPosition < count ?
                mInfoBean.getData().getBestAnswers().get(groupPosition).getComments().get(childPosition) :
                mInfoBean.getData().getAnswers().get(groupPosition - count).getComments().get(childPosition);
    }

    /**
     * Used by getGroupView to show the best-answer badge only on the leading groups.
     */
    private boolean isBestAnswer(int groupPosition) {
        int count = getBestAnswerGroupCount();
        return groupPosition < count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are all 0 and hasStableIds returns false, so the list cannot use ids to track rows
        // across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Both best and normal answers are read as InfoBean.Data.Answer, so both lists in the bean
        // hold that type.
        InfoBean.Data.Answer data = (InfoBean.Data.Answer) getGroup(groupPosition);
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
        } else {
            // A recycled view carries its holder as its tag, set in the holder's constructor.
            holder = (GroupHolder) convertView.getTag();
        }

        // The group row shows the comment count, which is the same number getChildrenCount reports
        // for this group.
        holder.comment.setText("评论[" + data.getComments().size() + "]");
        holder.isBestAnswer.setVisibility(isBestAnswer(groupPosition) ? View.VISIBLE : View.GONE);

        mBitmapUtils.display(holder.headPicture, data.getHeadPicture());
        holder.content.setText(data.getContent());
        holder.sig.setText(data.getSig());
        holder.time.setText(data.getTime());
        holder.user.setText(data.getUser());

        return holder.item;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        InfoBean.Data.Answer.Comment data = (InfoBean.Data.Answer.Comment) getChild(groupPosition, childPosition);
        // The count drives the first, middle and last styling below.
        int childrenCount = getChildrenCount(groupPosition);
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // The triangle appears only above the first comment. The last comment drops its divider
        // and shows the bottom space instead.
        holder.triangleUp.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
        holder.divider.setVisibility(childPosition == childrenCount - 1 ? View.GONE : View.VISIBLE);
        holder.bottomSpace.setVisibility(childPosition == childrenCount - 1 ? View.VISIBLE : View.GONE);
        holder.content.setText(data.getContent());
        mBitmapUtils.display(holder.headPicture, data.getHeadPicture());
        holder.sig.setText(data.getSig());
        holder.time.setText(data.getTime());
        holder.user.setText(data.getUser());

        // A lone comment gets all corners rounded. Otherwise the first comment rounds its top, the
        // last rounds its bottom, and middle rows get a flat color, so three comments read as one
        // rounded block.
        if (childrenCount == 1) {
            holder.background.setBackgroundResource(R.drawable.corner_5dp_solid_f9f9f9);
        } else {
            if (childPosition == 0) {
                holder.background.setBackgroundResource(R.drawable.corner_top_5dp_solid_f9f9f9);
            } else if (childPosition == childrenCount - 1) {
                holder.background.setBackgroundResource(R.drawable.corner_bottom_5dp_solid_f9f9f9);
            } else {
                holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f9f9f9));
            }
        }

        return holder.item;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Comment rows are never selectable.
        return false;
    }

    private class GroupHolder {
        private ImageView headPicture;
        private TextView user;
        private View isBestAnswer;
        private TextView content;
        private TextView sig;
        private TextView time;
        private TextView comment;
        private View item;

        private GroupHolder() {
            // Inflated with no parent; the holder then stores itself as the view's tag so
            // getChildView and getGroupView can reuse it.
            item = View.inflate(mContext, R.layout.iknow_item_detail_expandlist_group, null);
            headPicture = (ImageView) item.findViewById(R.id.item_detail_expandlist_group_headpicture);
            user = (TextView) item.findViewById(R.id.item_detail_expandlist_group_user);
            isBestAnswer = item.findViewById(R.id.item_detail_expandlist_group_is_bast_answer);
            content = (TextView) item.findViewById(R.id.item_detail_expandlist_group_content);
            sig = (TextView) item.findViewById(R.id.item_detail_expandlist_group_sig);
            time = (TextView) item.findViewById(R.id.item_detail_expandlist_group_time);
            comment = (TextView) item.findViewById(R.id.item_detail_expandlist_group_comment);
            item.setTag(this);
        }
    }

    private class ChildHolder {
        private View triangleUp;
        private ImageView headPicture;
        private TextView user;
        private TextView content;
        private TextView sig;
        private TextView time;
        private View divider;
        private View item;
        private View background;
        private View bottomSpace;

        private ChildHolder() {
            item = View.inflate(mContext, R.layout.iknow_item_detail_expandlist_child, null);
            triangleUp = item.findViewById(R.id.item_detail_expandlist_child_triangle);
            headPicture = (ImageView) item.findViewById(R.id.item_detail_expandlist_child_headpicture);
            user = (TextView) item.findViewById(R.id.item_detail_expandlist_child_user);
            content = (TextView) item.findViewById(R.id.item_detail_expandlist_child_content);
            sig = (TextView) item.findViewById(R.id.item_detail_expandlist_child_sig);
            time = (TextView) item.findViewById(R.id.item_detail_expandlist_child_time);
            divider = item.findViewById(R.id.item_detail_expandlist_child_divider);
            background = item.findViewById(R.id.item_detail_expandlist_child_background);
            bottomSpace = item.findViewById(R.id.item_detail_expandlist_child_bottom_space);
            item.setTag(this);
        }
    }


}
