/*
 * Shows the profile of one Member that another screen passes in as the serializable intent extra
 * "person". onCreate binds the views, reads that member and sets up a collapsing toolbar whose
 * title shows the member's name only while the app bar is fully collapsed. It then calls
 * intialView, which fills each detail row and hides any row whose value is an empty string.
 * Pressing the toolbar's up arrow closes the screen.
 */
package org.selteza.entejilla.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.event.model.Member;

import org.selteza.entejilla.R;

public class SarkarProfileActivity  extends AppCompatActivity {
    TextView nameText;
    TextView designation;
    TextView workText;
    LinearLayout officeLayout;
    LinearLayout epabxLayout;
    LinearLayout residenceLayout;
    LinearLayout mobileLayout;
    LinearLayout faxLayout;
    LinearLayout emailLayout;
    LinearLayout websiteLayout;
    LinearLayout addressLayout;
    TextView officeText;
    TextView epabxText;
    TextView residenceText;
    TextView mobileText;
    TextView faxText;
    TextView emailText;
    TextView websiteText;
    TextView addressText;
    CardView areaCard;
    /**
     * Set once in onCreate from the intent extra. The collapse listener reads it for the title and
     * intialView reads it for every field, so both need it assigned first.
     */
    Member person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sarkar_profile);
        areaCard = findViewById(R.id.Area);
        officeLayout = findViewById(R.id.ln_office);
        epabxLayout = findViewById(R.id.ln_epabx);
        residenceLayout = findViewById(R.id.ln_residance);
        mobileLayout = findViewById(R.id.ln_mobile);
        faxLayout = findViewById(R.id.ln_fax);
        emailLayout = findViewById(R.id.ln_email);
        websiteLayout = findViewById(R.id.ln_website);
        addressLayout = findViewById(R.id.ln_address);


        nameText = (TextView) findViewById(R.id.tv_name);
        designation= (TextView) findViewById(R.id.tv_desig);
        officeText= (TextView) findViewById(R.id.tv_office);
        addressText= (TextView) findViewById(R.id.tv_address);
        epabxText= (TextView) findViewById(R.id.tv_epabx);
        residenceText= (TextView) findViewById(R.id.tv_residence);
        mobileText= (TextView) findViewById(R.id.tv_mobile);
        faxText= (TextView) findViewById(R.id.tv_fax);
        emailText= (TextView) findViewById(R.id.tv_email);
        websiteText= (TextView) findViewById(R.id.tv_website);
        workText= (TextView) findViewById(R.id.work);

        // The extra under "person" must be a Member; the cast throws ClassCastException for any
        // other serializable type.
        person =(Member) getIntent().getSerializableExtra("person");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Shows the up arrow. Its press arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);


        // The title follows the scroll state: it holds the member's name while fully collapsed and
        // is blank at any other offset.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks "not yet measured", so getTotalScrollRange is read on the first
                // callback, after layout, and then reused.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 (expanded) down to minus the scroll range. With a
                // range of 300, an offset of -300 gives 300 + -300 = 0, so the bar is fully
                // collapsed and the name is shown.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(person.getName());
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });
        // Runs last because it needs both the bound views and person.
        intialView();
    }

    private void intialView() {

        nameText.setText(person.getName());
        designation.setText(person.getDesignation());

        // Each field follows the same rule. An empty string hides its whole row, or for work the
        // whole card, and otherwise the text is filled in. Any other value, even only whitespace,
        // is shown.
        if(person.getWork().equals("")) {
            areaCard.setVisibility(View.GONE);
        } else {
            workText.setText(person.getWork());
        }

        if(person.getOffice().equals("")) {
            officeLayout.setVisibility(View.GONE);
        } else {
            officeText.setText(person.getOffice());
        }

        if(person.getEpabx().equals("")) {
            epabxLayout.setVisibility(View.GONE);
        } else {
            epabxText.setText(person.getEpabx());
        }

        if(person.getResidence().equals("")) {
            residenceLayout.setVisibility(View.GONE);
        } else {
            residenceText.setText(person.getResidence());
        }

        if(person.getMobile().equals("")) {
            mobileLayout.setVisibility(View.GONE);
        } else {
            mobileText.setText(person.getMobile());
        }

        if(person.getFax().equals("")) {
            faxLayout.setVisibility(View.GONE);
        } else {
            faxText.setText(person.getFax());
        }

        if(person.getEmail().equals("")) {
            emailLayout.setVisibility(View.GONE);
        } else {
            emailText.setText(person.getEmail());
        }

        if(person.getWebsite().equals("")) {
            websiteLayout.setVisibility(View.GONE);
        } else {
            websiteText.setText(person.getWebsite());
        }

        if(person.getAddress().equals("")) {
            addressLayout.setVisibility(View.GONE);
        } else {
            addressText.setText(person.getAddress());
        }
    }

    /**
     * Returning true makes the inflated menu appear in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_demmy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow closes this activity, and the call still falls through to the
            // superclass handler below.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
