/*
 * Lays out albums as rows of three cells in three sections over one flat list whose groups are
 * contiguous: preloaded, then downloaded under a "Downloaded" title, then to-download under a
 * "More" title. setContentsCount supplies the group sizes, getCount turns them into the last row
 * index of each section, and getView uses those to pick the section and the flat indices for each
 * cell. Cells in the first two sections share a single selection, whose image path
 * getSelectedImageUrl returns. Cells in the last section show a download view instead, and every
 * cell click is forwarded to the item click listener.
 */
package kr.dj.lee.couplemission.view.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.Scheme.DdayAlbum;
import kr.dj.lee.couplemission.utils.CommonUtil;

public class TemplateGalleryListAdapter extends ArrayAdapter<DdayAlbum>
        implements View.OnClickListener {
    /**
     * Section codes stored in viewIndex; only VIEW_INDEX_DOWNLOAD changes how a cell binds.
     */
    private static final int VIEW_INDEX_PRELOADED = 0;
    private static final int VIEW_INDEX_DOWNLOADED = 1;
    private static final int VIEW_INDEX_DOWNLOAD = 2;

    private Context mContext;
    private int mResource;
    private List<DdayAlbum> mObjects;
    /**
     * Pixel margin subtracted from the list width before splitting it into three to get the row
     * height.
     */
    private int mWidthSumMargin;

    private View.OnClickListener mItemClickListener;

    private int mPreloadedCount = 0;
    private int mDownloadedCount = 0;
    private int mDownloadCount = 0;

    /**
     * Last row index of each section, recomputed on every getCount. An empty section repeats the
     * previous end, so its row range is empty; with no items, all three are -1.
     */
    private int mPreloadedEndPosition = 0;
    private int mDownloadedEndPosition = 0;
    private int mDownloadEndPosition = 0;

    /**
     * The select view currently marked selected, so it can be unmarked when another is chosen.
     */
    private View mSelectedView;
    /**
     * An empty string means nothing is selected; the activity checks this with TextUtils.isEmpty.
     */
    private String mSelectedImageUrl = "";

    public TemplateGalleryListAdapter(Context context, int resource,
            List<DdayAlbum> objects) {
        super(context, resource, objects);

        mContext = context;
        mResource = resource;
        mObjects = objects;
        mWidthSumMargin = context.getResources().getDimensionPixelOffset(R.dimen.template_list_item_width_margin_24dp);
    }

    public void setContentsCount(int preloadedCount, int downloadedCount,
            int downloadCount) {
        mPreloadedCount = preloadedCount;
        mDownloadedCount = downloadedCount;
        mDownloadCount = downloadCount;
    }

    /**
     * Drops the old highlight and records the new path; the matching cell is marked on its next
     * bind in getView.
     */
    public void setDownloadAlbum(DdayAlbum album) {
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
            mSelectedView = null;
        }
        mSelectedImageUrl = album.getImagePath();
    }

    public String getSelectedImageUrl() {
        return mSelectedImageUrl;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Each section needs ceil(count / 3) rows. Example: counts 4, 2 and 5 give 2, 1 and 2 rows, so
     * the end positions are 1, 2 and 4 and the method returns 5.
     */
    public int getCount() {
        int itemTextCount = 0;

        // Each section takes one row per three items; end positions are cumulative
        if (mPreloadedCount != 0) {
            itemTextCount += mPreloadedCount / 3
                    + (mPreloadedCount % 3 == 0 ? 0 : 1);
        }
        mPreloadedEndPosition = itemTextCount - 1;

        if (mDownloadedCount != 0) {
            itemTextCount += mDownloadedCount / 3
                    + (mDownloadedCount % 3 == 0 ? 0 : 1);
        }
        mDownloadedEndPosition = itemTextCount - 1;

        if (mDownloadCount != 0) {
            itemTextCount += mDownloadCount / 3
                    + (mDownloadCount % 3 == 0 ? 0 : 1);
        }
        mDownloadEndPosition = itemTextCount - 1;

        return itemTextCount;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;
        // position * 3 is the flat index only if every earlier row is full; the later sections
        // subtract the empty cells left in partial rows.
        int startIndex = position * 3;
        int[] index = new int[] { -1, -1, -1 };
        int viewIndex = 0;
        if ((row == null)) {
            row = View.inflate(mContext, mResource, null);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        ListView listView = (ListView) parent;
        if (listView.getMeasuredWidth() != 0) {
            // Row height is a third of the usable width, which makes each cell about as tall as it
            // is wide. It is skipped before the list is measured and set only when it changes.
            int parentHeight = ((listView.getMeasuredWidth() - mWidthSumMargin) / 3);
            ViewGroup.LayoutParams parentParams = holder.mParentView.getLayoutParams();
            if (parentHeight != parentParams.height) {
                parentParams.height = parentHeight;
                holder.mParentView.setLayoutParams(parentParams);
            }
        }

        // Rows are recycled, so the title and margins are hidden first and only the needed ones
        // shown again.
        holder.mTitleTextView.setVisibility(View.GONE);
        holder.mTopMarginView.setVisibility(View.GONE);
        holder.mBottomMarginView.setVisibility(View.GONE);
        if (position <= mPreloadedEndPosition) {
            viewIndex = VIEW_INDEX_PRELOADED;
            if (position == 0) {
                holder.mTopMarginView.setVisibility(View.VISIBLE);
            } else if (position == mPreloadedEndPosition) {
                holder.mBottomMarginView.setVisibility(View.VISIBLE);
            }

            // Cells 1 and 2 are also bounded by mPreloadedCount so a partial last row doesn't show
            // the next section's first albums.
            index[0] = (mObjects.size() > startIndex) ? startIndex : -1;
            index[1] = (mObjects.size() > startIndex + 1 && mPreloadedCount > startIndex + 1) ? startIndex + 1
                    : -1;
            index[2] = (mObjects.size() > startIndex + 2 && mPreloadedCount > startIndex + 2) ? startIndex + 2
                    : -1;
        } else if (position <= mDownloadedEndPosition) {
            viewIndex = VIEW_INDEX_DOWNLOADED;
            if (position == mPreloadedEndPosition + 1) {
                holder.mTitleTextView.setVisibility(View.VISIBLE);
                holder.mTitleTextView.setText("Downloaded");
            } else if (position == mDownloadedEndPosition) {
                holder.mBottomMarginView.setVisibility(View.VISIBLE);
            }

            // Subtracts the empty cells at the end of the preloaded section. Example: 4 preloaded
            // leave 2 empty cells, so the first downloaded row (position 2) gives 6 - 2 = 4, the
            // flat index of the first downloaded album.
            int preloadedMod = mPreloadedCount % 3;
            int sumSpaceberfore = startIndex
                    - (preloadedMod > 0 ? 3 - preloadedMod : 0);
            index[0] = (mObjects.size() > sumSpaceberfore) ? sumSpaceberfore
                    : -1;
            index[1] = (mObjects.size() > sumSpaceberfore + 1
                    && mDownloadedCount + mPreloadedCount > sumSpaceberfore + 1) ? sumSpaceberfore + 1
                    : -1;
            index[2] = (mObjects.size() > sumSpaceberfore + 2
                    && mDownloadedCount + mPreloadedCount > sumSpaceberfore + 2) ? sumSpaceberfore + 2
                    : -1;
        } else if (position <= mDownloadEndPosition) {
            viewIndex = VIEW_INDEX_DOWNLOAD;

            if (position == mDownloadedEndPosition + 1) {
                holder.mTitleTextView.setVisibility(View.VISIBLE);
                holder.mTitleTextView.setText("More");
            } else if (position == mDownloadEndPosition) {
                holder.mBottomMarginView.setVisibility(View.VISIBLE);
            }

            // Subtracts the empty cells of both earlier sections. Example: 4 preloaded and 2
            // downloaded give 2 + 1 = 3, so the first download row (position 3) starts at 9 - 3 =
            // 6.
            int preloadedMod = mPreloadedCount % 3;
            int downloadedMod = mDownloadedCount % 3;
            int sumSpaceberfore = startIndex
                    - (preloadedMod > 0 ? 3 - preloadedMod : 0)
                    - (downloadedMod > 0 ? 3 - downloadedMod : 0);
            index[0] = (mObjects.size() > sumSpaceberfore) ? sumSpaceberfore
                    : -1;
            index[1] = (mObjects.size() > sumSpaceberfore + 1
                    && mDownloadCount + mDownloadedCount + mPreloadedCount > sumSpaceberfore + 1) ? sumSpaceberfore + 1
                    : -1;
            index[2] = (mObjects.size() > sumSpaceberfore + 2
                    && mDownloadCount + mDownloadedCount + mPreloadedCount > sumSpaceberfore + 2) ? sumSpaceberfore + 2
                    : -1;
        }

        // A cell with index -1 is hidden and has its listeners cleared so a recycled row keeps no
        // stale clicks.
        for (int i = 0; i < 3; i++) {
            if (index[i] != -1) {
                DdayAlbum item = mObjects.get(index[i]);
                holder.mPhotoImageView[i].setVisibility(View.VISIBLE);
                // Download-section cells expose only the download view, tagged with the album.
                // Select views stay hidden here, so these albums can't be picked directly.
                if (viewIndex == VIEW_INDEX_DOWNLOAD) {
                    holder.mDownloadView[i].setVisibility(View.VISIBLE);
                    holder.mDownloadView[i].setOnClickListener(this);
                    holder.mDownloadView[i].setTag(item);

                    holder.mSelectImageView[i].setVisibility(View.INVISIBLE);
                    holder.mSelectImageView[i].setOnClickListener(null);
                } else {
                    holder.mDownloadView[i].setVisibility(View.INVISIBLE);
                    holder.mDownloadView[i].setOnClickListener(null);

                    holder.mSelectImageView[i].setVisibility(View.VISIBLE);
                    holder.mSelectImageView[i].setOnClickListener(this);
                    holder.mSelectImageView[i].setTag(item);

                    // The selection is re-checked on every bind, so mSelectedView points to the
                    // view that currently shows the selected image.
                    if (mSelectedImageUrl != null
                            && mSelectedImageUrl.equals(item.getImagePath())) {
                        holder.mSelectImageView[i].setSelected(true);
                        mSelectedView = holder.mSelectImageView[i];
                    } else {
                        holder.mSelectImageView[i].setSelected(false);
                    }
                }

                // The thumbnail is loaded through Universal Image Loader, with options built from
                // a solid color drawable and R.drawable.photo_01.
                ImageLoader.getInstance().displayImage(
                        item.getThumbnailPath(),
                        holder.mPhotoImageView[i],
                        CommonUtil.getDisplayImageOptions(new ColorDrawable(
                                Color.parseColor("#cecece")),
                                R.drawable.photo_01));
            } else {
                holder.mPhotoImageView[i].setVisibility(View.INVISIBLE);
                holder.mSelectImageView[i].setVisibility(View.INVISIBLE);
                holder.mSelectImageView[i].setOnClickListener(null);
                holder.mDownloadView[i].setVisibility(View.INVISIBLE);
                holder.mDownloadView[i].setOnClickListener(null);
            }
        }

        CommonUtil.setGlobalFont(mContext, (ViewGroup) row);
        return row;
    }

    /**
     * Caches the row's child views, found once when the row is inflated. Each array holds the
     * three cells, indexed 0 to 2 by column.
     */
    private static class ViewHolder {
        LinearLayout mParentView;
        TextView mTitleTextView;
        ImageView[] mPhotoImageView = new ImageView[3];

        View mTopMarginView;
        View mBottomMarginView;

        ImageView[] mSelectImageView = new ImageView[3];

        FrameLayout[] mDownloadView = new FrameLayout[3];

        private ViewHolder(View v) {
            mParentView = (LinearLayout) v.findViewById(R.id.template_list_item);
            mTitleTextView = (TextView) v.findViewById(R.id.template_list_item_title);
            mTopMarginView = v.findViewById(R.id.template_list_item_top_margin);
            mBottomMarginView = v.findViewById(R.id.template_list_item_bottom_margin);

            mPhotoImageView[0] = (ImageView) v.findViewById(R.id.template_list_item_imageview_0);
            mPhotoImageView[1] = (ImageView) v.findViewById(R.id.template_list_item_imageview_1);
            mPhotoImageView[2] = (ImageView) v.findViewById(R.id.template_list_item_imageview_2);

            mSelectImageView[0] = (ImageView) v.findViewById(R.id.template_list_item_select_imageview_0);
            mSelectImageView[1] = (ImageView) v.findViewById(R.id.template_list_item_select_imageview_1);
            mSelectImageView[2] = (ImageView) v.findViewById(R.id.template_list_item_select_imageview_2);

            mDownloadView[0] = (FrameLayout) v.findViewById(R.id.template_list_item_download_view_0);
            mDownloadView[1] = (FrameLayout) v.findViewById(R.id.template_list_item_download_view_1);
            mDownloadView[2] = (FrameLayout) v.findViewById(R.id.template_list_item_download_view_2);
        }
    };

    /**
     * A select-view click moves the single selection and stores that album's full image path.
     * Every click, download views included, is then passed to the listener.
     */
    public void onClick(View view) {
        DdayAlbum album = (DdayAlbum) view.getTag();
        switch (view.getId()) {
        case R.id.template_list_item_select_imageview_0:
        case R.id.template_list_item_select_imageview_1:
        case R.id.template_list_item_select_imageview_2:
            if (mSelectedView != null)
                mSelectedView.setSelected(false);
            mSelectedView = view;
            mSelectedView.setSelected(true);
            mSelectedImageUrl = album.getImagePath();
            break;
        }

        if (mItemClickListener != null) {
            mItemClickListener.onClick(view);
        }
    }
}
