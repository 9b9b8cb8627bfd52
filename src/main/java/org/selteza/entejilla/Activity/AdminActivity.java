/*
 * Reads a role string from private preferences, under a key made by encrypting a value from
 * NativeController, and builds a one-column list of menu labels for roles "5" and "3". When a row
 * is tapped, the role is checked again and the matching screen opens with a custom enter
 * animation. Any other role, including a failed or missing lookup, leaves the list empty, so taps
 * do nothing.
 */
package org.selteza.entejilla.Activity;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MenuEntryAdapter;
import app.event.model.Label;

import java.util.ArrayList;

import org.selteza.entejilla.R;
import org.selteza.entejilla.Support.AesPkcs5Cipher;
import org.selteza.entejilla.Support.NativeController;

/**
 * Menu screen whose rows depend on the stored role value. onCreate adds the rows and onItemClick
 * handles taps, and both check the same role, so row order and click positions must stay in step.
 */
public class AdminActivity extends AppCompatActivity {
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    /**
     * Holds the labels shown in the list; it is replaced with a fresh list in onCreate before any
     * rows are added.
     */
    ArrayList<Label> menuItems = new ArrayList<>();
    protected LinearLayoutManager layoutManager;
    NativeController nativeController = new NativeController();
    AesPkcs5Cipher cipher = new AesPkcs5Cipher();
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    String userRole;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Administrator");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View snackbarView = findViewById(R.id.snackbar);
        prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        menuItems = new ArrayList<>();
        progressDialog = new ProgressDialog(AdminActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.dismiss();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(),1);
        recyclerView.setLayoutManager(layoutManager);

        // The "1" default survives only if the lookup throws; a missing key makes getString return
        // "", and neither value matches a role, so no rows are added.
        userRole = "1";
        try{
            // The stored role is compared exactly as stored, without a decrypt step, so it must be
            // saved as the plain strings "5" or "3" for any row to appear.
            userRole = prefs.getString(cipher.encryptToHexBase64(nativeController.UserData(13)),"");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Role "5" gets two rows, and the order they are added here fixes positions 0 and 1 in
        // onItemClick.
        if(userRole.equals("5"))
        {
            menuItems.add(new Label("Manage Complaints",""));
            menuItems.add(new Label("Collector's Desk Notice",""));
        }
        if(userRole.equals("3"))
        {
            menuItems.add(new Label("Rate and Review Report",""));
        }

        // The adapter receives the same list object, so the rows it shows are the labels added
        // above, in the same order.
        adapter = new MenuEntryAdapter(menuItems,AdminActivity.this);
        recyclerView.setAdapter(adapter);
        // The click listener comes from HomeActivity and reports the adapter position of the
        // touched row, which is what the branches below compare against.
        recyclerView.addOnItemTouchListener(new HomeActivity.RecyclerItemClickListener(getApplicationContext(), recyclerView, new HomeActivity.ItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(View v, int position) {

                // Roles "5" and "3" never both match, so only one of these blocks acts on a tap,
                // and a position outside the rows added for that role starts nothing.
                if(userRole.equals("5")) {
                    if (position == 0) {
                        Intent intent = new Intent(getApplicationContext(), AdminOpenForumActivity.class);
                        Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                        startActivity(intent, bndlanimation);
                    } else if (position == 1) {
                        Intent intent = new Intent(getApplicationContext(), AdminCollectorsDeskActivity.class);
                        Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                        startActivity(intent, bndlanimation);
                    }
                }
                // Role "3" has a single row, so only position 0 leads anywhere.
                if(userRole.equals("3"))
                {
                    if (position == 0) {
                        Intent intent = new Intent(getApplicationContext(), ReportRateReviewActivity.class);
                        Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
                        startActivity(intent, bndlanimation);
                    }
                }
            }
            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow in the toolbar closes this screen; super is still called for every item.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
