/*
 * Shows album templates in a list and returns the chosen image URL to the caller. updateAlbumData
 * reads the preloaded and downloadable lists from FirebaseManager and sorts each downloadable
 * album into one of three groups (preloaded, downloaded, to download) using the user's and
 * partner's downloaded maps. It concatenates the groups in that order into the list the adapter
 * shares, and gives the adapter the three group sizes so it can lay out sections. The update
 * listener is registered in onResume and removed in onPause, so FirebaseManager refreshes arrive
 * only in between. A tap on a download cell opens TemplateInviteActivity, and its result reloads
 * the list and preselects the album.
 */
package kr.dj.lee.couplemission.view.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.DdayAlbum;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.NetworkUtil;
import kr.dj.lee.couplemission.view.base.BaseActivity;

public class TemplateGalleryActivity extends BaseActivity implements
        View.OnClickListener {
    private ListView mListView;
    private TemplateGalleryListAdapter mTemplateGalleryListAdapter;
    /**
     * Group buffers that updateAlbumData rebuilds on every call. mAlbumArrayList is the same list
     * object the adapter was built with, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private ArrayList<DdayAlbum> mPreloadedAlbum = new ArrayList<DdayAlbum>();
    private ArrayList<DdayAlbum> mDownloadedAlbum = new ArrayList<DdayAlbum>();
    private ArrayList<DdayAlbum> mDownloadAlbum = new ArrayList<DdayAlbum>();
    private ArrayList<DdayAlbum> mAlbumArrayList = new ArrayList<DdayAlbum>();

    /**
     * FirebaseManager calls this when either list changes. It reloads without a toast and without
     * changing the selection.
     */
    private FirebaseManager.OnUpdateListener mUpdateListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            updateAlbumData(null, false);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_gallery);

        findViewById(R.id.close_image_view).setOnClickListener(this);
        findViewById(R.id.menu_button_text_view).setOnClickListener(this);

        mTemplateGalleryListAdapter = new TemplateGalleryListAdapter(this,
                R.layout.template_gallery_list_item, mAlbumArrayList);
        // The adapter forwards every cell click here, so taps on download cells reach the switch
        // in onClick.
        mTemplateGalleryListAdapter.setOnItemClickListener(this);
        mListView = (ListView) findViewById(R.id.template_gallery_listview);
        mListView.setEmptyView(findViewById(R.id.empty_layout));
        mListView.setAdapter(mTemplateGalleryListAdapter);

        ImageView refreshImageView = (ImageView) findViewById(R.id.refresh_image_view);
        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual refresh passes true, so an offline device shows the check-internet toast.
                updateAlbumData(null, true);
            }
        });

        // Initial load runs before onResume registers the listeners, so the list is filled from
        // whatever FirebaseManager already holds.
        updateAlbumData(null, false);
    }

    protected void onPause() {
        super.onPause();
        FirebaseManager.removeAlbumPreloadedListener(mUpdateListener);
        FirebaseManager.removeAlbumDownloadListener(mUpdateListener);
    }

    protected void onResume() {
        super.onResume();
        FirebaseManager.addAlbumPreloadedListener(mUpdateListener);
        FirebaseManager.addAlbumDownloadListener(mUpdateListener);
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.close_image_view:
            finish();
            break;

        case R.id.menu_button_text_view:
            // The selected URL starts as an empty string, so the result is set only after the user
            // picks a cell. Otherwise the activity finishes with the default canceled result.
            String resultImageUrl = mTemplateGalleryListAdapter
                    .getSelectedImageUrl();
            if (!TextUtils.isEmpty(resultImageUrl)) {
                Intent intent = new Intent();
                intent.putExtra("imageUrl", resultImageUrl);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            break;

        case R.id.template_list_item_download_view_0:
        case R.id.template_list_item_download_view_1:
        case R.id.template_list_item_download_view_2: {
            // The tag is the DdayAlbum that the adapter's getView stored on that download cell.
            DdayAlbum album = (DdayAlbum) view.getTag();
            Intent inviteIntent = new Intent(this, TemplateInviteActivity.class);
            inviteIntent.putExtra("DdayAlbum", album);
            // The request code must match the check in onActivityResult.
            startActivityForResult(inviteIntent, DdayDefine.REQUEST_CODE_TEMPLATE_INVITE);
        }
            break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On a successful invite, the list reloads and the returned album is passed on so the
        // adapter preselects its image. A null intent still reloads, with no new selection.
        if (requestCode == DdayDefine.REQUEST_CODE_TEMPLATE_INVITE && resultCode == Activity.RESULT_OK) {
            DdayAlbum album = null;
            if (intent != null) {
                album = (DdayAlbum) intent
                        .getSerializableExtra("DDAY_ALBUM");
            }
            updateAlbumData(album, false);
        }
    }

    private void updateAlbumData(DdayAlbum downloadAlbum, boolean showMsg) {
        try {
            // Clearing first keeps repeated calls from duplicating entries. When offline, all
            // groups stay empty, so the list shows its empty view.
            mPreloadedAlbum.clear();
            mDownloadedAlbum.clear();
            mDownloadAlbum.clear();
            mAlbumArrayList.clear();

            if (NetworkUtil.isOnline(getBaseContext())) {
                mPreloadedAlbum.addAll(FirebaseManager.getAlbumPreloadedList());

                User user = FirebaseManager.getUser();
                User partnerUser = FirebaseManager.getPartnerUser();

                // An album the user has downloaded goes to the downloaded group. If only the
                // partner has it, it joins the preloaded group. Otherwise it goes to the
                // to-download group. A lookup that throws drops that album from every group but
                // lets the loop continue.
                for (DdayAlbum album : FirebaseManager.getAlbumDownloadList()) {
                    try {
                        Map<String, String> downloadedAlbumList = user
                                .getDownloadedAlbum();
                        Map<String, String> partnerDownloadedAlbumList = partnerUser
                                .getDownloadedAlbum();
                        if (TextUtils.isEmpty(downloadedAlbumList
                                .get(album.getResourceId()))) {
                            if (TextUtils.isEmpty(partnerDownloadedAlbumList
                                    .get(album.getResourceId()))) {
                                mDownloadAlbum.add(album);
                            } else {
                                mPreloadedAlbum.add(album);
                            }
                        } else {
                            mDownloadedAlbum.add(album);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The adapter computes flat indices assuming this exact order and these sizes, so
                // the order here and the counts passed below must match.
                mAlbumArrayList.addAll(mPreloadedAlbum);
                mAlbumArrayList.addAll(mDownloadedAlbum);
                mAlbumArrayList.addAll(mDownloadAlbum);
            } else {
                if (showMsg) {
                    Toast.makeText(this,
                            getResources().getString(R.string.common_msg_check_internet),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // The selection is set before notifyDataSetChanged so the next getView pass marks the
            // matching cell.
            if (downloadAlbum != null) {
                mTemplateGalleryListAdapter.setDownloadAlbum(downloadAlbum);
            }
            mTemplateGalleryListAdapter.setContentsCount(
                    mPreloadedAlbum.size(), mDownloadedAlbum.size(),
                    mDownloadAlbum.size());
            mTemplateGalleryListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
