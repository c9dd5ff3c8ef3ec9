// Stand-in for the open-source licences screen: the title set by setActivityTitle over the names
// of the libraries the app uses.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {

    /**
     * The list is fixed here, unlike the real screen, which lists the licences bundled when the
     * app is built.
     */
    private static final String[] LIBRARIES = {
            "AndroidX AppCompat", "AndroidX RecyclerView", "AndroidX ViewPager", "AndroidX MultiDex",
            "Google Play services Tasks", "Gson", "Universal Image Loader", "RippleEffect", "Material (rey5137)",
    };

    private static String mTitle;

    public static void setActivityTitle(String title) {
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitle);
        TextView titleView = new TextView(this);
        titleView.setText(mTitle);
        titleView.setTextSize(20);
        ListView listView = new ListView(this);
        listView.addHeaderView(titleView, null, false);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(listView);
    }
}
