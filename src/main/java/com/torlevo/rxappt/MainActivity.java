/*
 * Builds the launcher screen: a two-page ViewPager whose adapter creates the Appts fragment at
 * position 0 and the Tools fragment otherwise, a TabLayout labelled from the adapter's page
 * titles, and an options menu that starts the new-appointment or settings activity.
 */
package com.torlevo.rxappt;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: the Appts and Tools tabs side by side in one pager, so each can find the other's
 * views through the activity, and the menu that opens a new appointment or the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each fragment gets its 1-based page number, position + 1: position 0 gives
                // ApptActivity.newInstance(1) and position 1 gives ToolsActivity.newInstance(2).
                if (position == 0)
                    return ApptActivity.newInstance(position + 1);
                return ToolsActivity.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                // The count of 2 limits positions to 0 and 1, so getItem's fall-through serves
                // only position 1.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Appts" : "Tools";
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // One tab is made per page, titled from getPageTitle, and tapping a tab or swiping the
        // pager keeps the two in step.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true is what makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new:
                startActivity(new Intent(this, NewApptActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        // Ids other than the two above are left to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
