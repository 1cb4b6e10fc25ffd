/*
 * Screen for managing user-defined f-stop, shutter speed, ISO and ND values. The host activity
 * adds the nested list fragment once. The fragment loads a SavedCustomValues object from JSON in
 * shared preferences and shows it as headers with add buttons, each followed by one removable row
 * per value. It writes the JSON back after every change. All edits end in prepareItems, which
 * sorts, saves and rebuilds the adapter's backing list in one pass.
 */
package com.quarivel.lightmeter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarivel.lightmeter.ActivityMain;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.adapter.CustomValueAdapter;
import com.quarivel.lightmeter.model.Item;
import com.quarivel.lightmeter.model.ListViewHeader;
import com.quarivel.lightmeter.model.ListViewItem;
import com.quarivel.lightmeter.model.SavedCustomValues;
import com.quarivel.lightmeter.model.Shutter;

import java.util.ArrayList;
import java.util.Collections;

import lightmeter.hardware.lightsensor.R;

/**
 * ActivityCustomValues for adding, editing, or deleting user-configured values
 */
public class ActivityCustomValues extends ActivityMain {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentCustomValues details = new FragmentCustomValues();
            // Passes the launching intent's extras on unchanged as the fragment's arguments.
            details.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_frame, details).commit();
        }
    }

    public static class FragmentCustomValues extends ListFragment {
        /**
         * Captured once, when the class is loaded, from the fields LightMeterTools.onCreate sets,
         * so the application object must already have been created.
         */
        private static SharedPreferences prefs = LightMeterTools.preferences;
        private static SharedPreferences.Editor editor = LightMeterTools.editor;


        private Context context;
        
        /**
         * Backing list handed to the adapter. prepareItems clears and refills this same instance
         * rather than replacing it, so the adapter always sees the current rows.
         */
        private ArrayList<Item> items = new ArrayList<>();
        private CustomValueAdapter customValueAdapter;

        private SavedCustomValues savedCustomValues;
        
        private View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            // The fragment instance survives configuration changes, keeping its loaded values and
            // its adapter list.
            setRetainInstance(true);

            context = getActivity();
            rootView = inflater.inflate(R.layout.activity_custom_values, container, false);
            
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle data) {
            super.onActivityCreated(data);
            
            String savedVals = prefs.getString("savedCustomValues", null);
            // Gson returns null for a null string, which happens when nothing has been saved yet.
            // That case gets an empty object on the next lines.
            savedCustomValues = new Gson().fromJson(savedVals, SavedCustomValues.class);
            if(savedVals == null){
                savedCustomValues = new SavedCustomValues();
            }

            // The adapter must exist before prepareItems runs, because prepareItems calls
            // notifyDataSetChanged on it.
            customValueAdapter = new CustomValueAdapter(items, context);
            getListView().setAdapter(customValueAdapter);
            prepareItems();
        }

        /**
         * Set-up the ListAdapterItems with all of the appropriate data and buttons
         */
        private void prepareItems(){
            // Sorting all four lists before saving keeps both the stored JSON and the displayed
            // rows in ascending order. The shutter list uses Shutter's own natural ordering.
            Collections.sort(savedCustomValues.fstops);
            Collections.sort(savedCustomValues.isos);
            Collections.sort(savedCustomValues.shutters);
            Collections.sort(savedCustomValues.nds);

            // Saved on every rebuild, which is the only place a removal gets written.
            String vals = new Gson().toJson(savedCustomValues);
            editor.putString("savedCustomValues", vals);
            editor.commit();

            // Rows appear in this order: the f-stop header and its values, then the shutter header
            // and its values, then the ISO header and its values.
            items.clear();
            items.add(new ListViewHeader(getString(R.string.fstop), new Item.ListViewItemCallback() {
                @Override
                public void clickButton() {
                    // Each header button opens the add dialog with a mode number that matches the
                    // cases in addValue.
                    addValue(3, getString(R.string.fstop));
                }
            }));
            for (final Double d : savedCustomValues.fstops) {
                items.add(new ListViewItem("" + d, new Item.ListViewItemCallback() {
                    @Override
                    public void clickButton() {
                        // d is a Double object, so remove(Object) deletes the first equal value.
                        savedCustomValues.fstops.remove(d);
                        prepareItems();
                    }
                }));
            }

            items.add(new ListViewHeader(getString(R.string.dialog_shutter_speed), new Item.ListViewItemCallback() {
                @Override
                public void clickButton() {
                    addValue(2, getString(R.string.dialog_shutter_speed));
                }
            }));
            for (final Shutter s : savedCustomValues.shutters) {
                items.add(new ListViewItem("" + s, new Item.ListViewItemCallback() {
                    @Override
                    public void clickButton() {
                        savedCustomValues.shutters.remove(s);
                        prepareItems();
                    }
                }));
            }

            items.add(new ListViewHeader(getString(R.string.dialog_iso_speed), new Item.ListViewItemCallback() {
                @Override
                public void clickButton() {
                    addValue(1, getString(R.string.dialog_iso_speed));
                }
            }));
            for (final Integer i : savedCustomValues.isos) {
                items.add(new ListViewItem("" + i, new Item.ListViewItemCallback() {
                    @Override
                    public void clickButton() {
                        // Because i is a boxed Integer, the remove(Object) overload is chosen. An
                        // ISO of 100 removes the value 100, not the element at index 100.
                        savedCustomValues.isos.remove(i);
                        prepareItems();
                    }
                }));
            }

            customValueAdapter.notifyDataSetChanged();
        }

        /**
         * Create the CustomValue AlertDialog for adding a new value to the specified list (shutter, iso, nd, etc)
         * @param mode list to add to: 1 iso, 2 shutter, 3 f-stop, 4 nd
         * @param title title of the dialog
         */
        private void addValue(final int mode, String title) {
            
            AlertDialog.Builder d = new AlertDialog.Builder(context);
            d.setTitle(title);
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.part_number_input, (ViewGroup)rootView.findViewById(R.id.root));

            d.setView(layout);

            final EditText myValue = (EditText)layout.findViewById(R.id.value);

            d.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String s = myValue.getText().toString();
                    Double d;
                    try {
                        // Every entry, including ISO and f-stop values, goes through the shutter
                        // parser. Text it rejects with NumberFormatException shows a toast and
                        // saves nothing.
                        d = Shutter.value(s);
                    }catch(NumberFormatException e){
                        Toast.makeText(context, "'"+s+"' "+context.getString(R.string.dialog_error_invalid_entry), Toast.LENGTH_LONG).show();
                        return;
                    }

                    switch (mode){
                    case 2:
                        // Shutter entries keep the typed text as a Shutter object instead of the
                        // parsed number.
                        savedCustomValues.shutters.add(new Shutter(s));
                        break;
                    case 1:
                        // intValue truncates, so an entry that parses to 100.7 is stored as ISO
                        // 100.
                        savedCustomValues.isos.add(d.intValue());
                        break;
                    case 3:
                        savedCustomValues.fstops.add(d);
                        break;
                    case 4:
                        savedCustomValues.nds.add(d);
                        break;
                    }

                    // The lists are written here unsorted, then sorted and written again inside
                    // prepareItems.
                    String vals = new Gson().toJson(savedCustomValues);
                    editor.putString("savedCustomValues", vals);
                    editor.commit();
                    prepareItems();
                }
            });

            // Cancel does nothing beyond the dialog closing itself.
            d.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            d.show();
        }
    }
}
