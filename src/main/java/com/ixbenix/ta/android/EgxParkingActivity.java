/*
 * Lists car parks from the cached server response and opens a ParkingProfile screen for the one
 * tapped. onCreate hides the soft keyboard, wires the back button, and passes the parking list
 * from CurrentServerResponses to setupEgxParkingList. That method turns each entry into a map row
 * for a SimpleAdapter. Each row also keeps the EgxParking object under a key the adapter does not
 * bind, so the click handler can recover it and pass it on as an Intent extra.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.EgxParking;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class EgxParkingActivity extends Activity {

    private Activity activity;
    private ListView listView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.keepScreenOn(this);
        setContentView(R.layout.activity_egx_parking);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        activity = this;

        backButton = (ImageView) findViewById(R.id.btn_back);
        // Tints the back icon with the primary button font colour.
        backButton.setColorFilter(getResources().getColor(R.color.button_primary_font), PorterDuff.Mode.SRC_ATOP);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setupEgxParkingList(CurrentServerResponses.getInstance().getEgxParkings());
    }

    /**
     * Builds one row per parking entry; for example, id 7 is shown as "Carpark 7" next to its
     * address. An empty list gives an empty ListView.
     */
    private void setupEgxParkingList(ArrayList<EgxParking> egxParkings) {


        ArrayList<HashMap<String, Object>> data =
                new ArrayList<HashMap<String, Object>>();

        for(EgxParking egxParking : egxParkings){
            HashMap<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("id", "Carpark " + egxParking.getId());
            listItem.put("address", egxParking.getAddress());
            // This key is left out of the from array, so it is never displayed and only the click
            // handler reads it.
            listItem.put("egxParking", egxParking);
            data.add(listItem);
        }

        String[] from = new String[] {"id", "address"};
        int[] to = new int[] {R.id.parking_id, R.id.parking_address};

        SimpleAdapter adapter = new SimpleAdapter(activity, data, R.layout.parking_list_item,
                from, to);

        listView = (ListView) findViewById(R.id.parking_list_view);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ListView listView = (ListView) adapterView;

                // getItemAtPosition returns the HashMap row put into data above, which makes this
                // unchecked cast hold.
                HashMap<String, Object> data = (HashMap<String, Object>) adapterView.getItemAtPosition(position);

                EgxParking egxParking = (EgxParking) data.get("egxParking");

                Intent parkingIntent = new Intent(activity, ParkingProfile.class);
                // The parking object travels as an extra, so EgxParking has to be Serializable or
                // Parcelable for this putExtra call to compile.
                parkingIntent.putExtra("egxParking", egxParking);
                startActivity(parkingIntent);

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Registers this screen as the current activity in TAContext before calling
        // super.onResume.
        TAContext.setCurrentActivity(this);
        super.onResume();
    }
}
