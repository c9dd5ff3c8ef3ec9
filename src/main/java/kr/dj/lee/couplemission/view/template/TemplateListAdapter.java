/*
 * Adapts a list of DdayTemplate to rows that show each template's title over its image. It keeps
 * the caller's list by reference, so the list's owner can change it and then call
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package kr.dj.lee.couplemission.view.template;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.Scheme.DdayTemplate;
import kr.dj.lee.couplemission.utils.CommonUtil;

public class TemplateListAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Replaced by the list from the constructor or setData; the adapter reads that list directly
     * and never copies it.
     */
    private ArrayList<DdayTemplate> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    public TemplateListAdapter(Context context, ArrayList<DdayTemplate> list)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = list;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for rows to change.
     */
    public void setData(ArrayList<DdayTemplate> list) {
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Only newly inflated rows get a holder and the global font; recycled rows reuse both from
        // the first time.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.template_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            CommonUtil.setGlobalFont(mContext, (ViewGroup)convertView);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        DdayTemplate item = mData.get(position);

        holder.mTitleTextView.setText(item.getTitle());

        // The placeholder colour cycles over two entries and the offline image over three. For
        // example, position 4 uses colour 4%2=0 and image 4%3=1, so these arrays need at least 2
        // and 3 entries.
        ImageLoader.getInstance().displayImage(item.getImagePath(), holder.mBackgroundImageView,
                CommonUtil.getDisplayImageOptions(new ColorDrawable(DdayDefine.PlaceHolderColor[position%2]),
                        DdayDefine.OfflineImage[position%3]));

        return convertView;
    }

    /**
     * Holds the title and image views looked up once per inflated row.
     */
    private static class ViewHolder {
        TextView mTitleTextView;
        ImageView mBackgroundImageView;

        private ViewHolder(View view) {
            mTitleTextView = (TextView)view.findViewById(R.id.item_title_text_view);
            mBackgroundImageView = (ImageView)view.findViewById(R.id.background_image_view);
        }
    }
}
