/*
 * Lists D-day templates read from FirebaseManager and returns the one the user tapped. setTemplate
 * fills the shared mTemplateList and attaches a new adapter over that same list. While the
 * activity is resumed, mUpdateListener refills the list in place and notifies the adapter. Both
 * reloads reset the selection to -1 and show or hide the empty layout by list size. The menu
 * button returns the selected template under "TEMPLATE_ITEM" with RESULT_OK, or just finishes when
 * nothing is selected.
 */
package kr.dj.lee.couplemission.view.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.DdayTemplate;
import kr.dj.lee.couplemission.view.base.BaseActivity;

public class TemplateListActivity extends BaseActivity
{
    /**
     * Position in mTemplateList of the tapped row, or -1 for none; it is reset on every reload so
     * an old position never indexes into new data.
     */
    private int selectTempIdx = -1;

    /**
     * This same instance is given to the adapter, so edits here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<DdayTemplate> mTemplateList = new ArrayList<>();

    private ListView mListView;
    private TemplateListAdapter mTemplateListAdatper;
    private ViewGroup mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);

        TextView titleText = (TextView) findViewById(R.id.title_text_view);
        ImageView backButton = (ImageView) findViewById(R.id.close_image_view);
        TextView menuButton = (TextView) findViewById(R.id.menu_button_text_view);

        mEmptyLayout = (ViewGroup) findViewById(R.id.empty_layout);

        titleText.setText(getResources().getString(R.string.anniversary_menu_select_temps));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection the activity finishes without a result.
                if(selectTempIdx != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("TEMPLATE_ITEM", mTemplateList.get(selectTempIdx));
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });


        mListView = (ListView) findViewById(R.id.template_list_view);

        findViewById(R.id.refresh_image_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A manual refresh reads the list again; passing true makes an empty result also
                // show the internet toast.
                setTemplate(true);
            }
        });

        setTemplate(false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The listener is registered only between onResume and onPause, so updates that arrive
        // while paused are not delivered to it.
        FirebaseManager.removeTemplateListener(mUpdateListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume runs after onCreate, so setTemplate has already created the adapter that the
        // listener notifies.
        FirebaseManager.addTemplateListener(mUpdateListener);
    }

    private FirebaseManager.OnUpdateListener mUpdateListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            try {
                selectTempIdx = -1;
                mTemplateList.clear();
                mTemplateList.addAll(FirebaseManager.getDdayTemplateList());
                // Works without a new adapter because the adapter holds mTemplateList itself
                // rather than a copy.
                mTemplateListAdatper.notifyDataSetChanged();

                if(mTemplateList.size() == 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void setTemplate(final boolean isRefresh) {
        selectTempIdx = -1;
        mTemplateList.clear();
        mTemplateList.addAll(FirebaseManager.getDdayTemplateList());

        // Each call builds a new adapter, replacing the one the list view had before.
        mTemplateListAdatper = new TemplateListAdapter(this, mTemplateList);
        mListView.setAdapter(mTemplateListAdatper);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);

                // Only the position is kept; the template is looked up from it when the menu
                // button is pressed.
                selectTempIdx = position;
            }
        });

        if(mTemplateList.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);

            // An empty list on refresh is treated as a connectivity problem; on the first load
            // only the empty layout appears.
            if(isRefresh) {
                Toast.makeText(TemplateListActivity.this, getResources().getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
