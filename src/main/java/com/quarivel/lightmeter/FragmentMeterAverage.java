/*
 * Keeps a saved list of named, weighted EV readings and shows their weighted mean EV. The add
 * button picks one of three meters by index into the parallel methods and classes lists and
 * launches it for a result. The returned "ev" extra is then named and appended. Long-pressing a
 * row opens a context menu to rename, delete or reweight it. Each change goes through save, which
 * writes every row to the "evaverage" preference as divisor-separated fields, then makeList, which
 * rebuilds the static list from that preference and passes the average to setEV.
 */
package com.quarivel.lightmeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <h2>FragmentMeterAverage</h2>
 * <p/>
 * <p/>
 * All the logic for the Average of exposure meters
 */
public class FragmentMeterAverage extends FragmentMeter {
    //Request code used when starting a meter for a result
    public static final int GET_METER = 1;

    //divisor characters
    String divisor = "~~&&~~";

    //metering system title
    String METER;

    //currently selected metering method and exposure
    int current = 0;
    /**
     * Position of the row last long-pressed; set in onCreateContextMenu and read later by
     * onContextItemSelected and the dialogs it opens.
     */
    int exposure = 0;

    Button addexposure;

    ListView lv;

    //Metering Variables
    static final ArrayList<HashMap<String, String>> list = new ArrayList<>();
    Context context;
    /**
     * methods and classes are parallel: the name at index i in methods labels the meter that
     * classes launches at index i, and the spinner's result indexes both.
     */
    ArrayList<String> methods;
    String[] exposureMenu;
    ArrayList<Class> classes;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        context = this.getActivity();

        METER = "AVERAGE";

        rootView = inflater.inflate(R.layout.part_average_exposure, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        exposureMenu = context.getResources().getStringArray(R.array.averagemenu);

        // The list view and add button are looked up through the activity, not rootView, so they
        // must already be in the activity's view tree by onActivityCreated.
        lv = (ListView) getActivity().findViewById(R.id.exposures);

        methods = new ArrayList<>();
        methods.add(context.getString(R.string.action_camera_meter));
        methods.add(context.getString(R.string.action_sensor_meter));
        methods.add(context.getString(R.string.action_manual_calculator));

        classes = new ArrayList<>();
        classes.add(com.quarivel.lightmeter.ActivityCameraMeter.class);
        classes.add(com.quarivel.lightmeter.ActivitySensorMeter.class);
        classes.add(com.quarivel.lightmeter.ActivityManualMeter.class);

        View.OnClickListener buttonHandler = new View.OnClickListener() {
            public void onClick(View v) {
                if (addexposure.getId() == v.getId()) {
                    SpinnerDialog sd = new SpinnerDialog(context, methods);
                    sd.setTitle(context.getString(R.string.dialog_choose_method));
                    sd.setDialogResult(new SpinnerDialog.OnMyDialogResult() {
                        public void finish(int result) {
                            AlertDialog ad = new AlertDialog.Builder(context).create();
                            ad.setCancelable(false);
                            ad.setTitle(methods.get(result));
                            ad.setMessage(context.getString(R.string.dialog_press_back_after_metering));
                            ad.setButton(context.getString(android.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(context, classes.get(result));
                                    // Started on the host activity, so the result arrives there
                                    // first; ActivityMain's onActivityResult then forwards it to
                                    // every fragment, including this one. current is set here so
                                    // the later result can be labelled with the chosen meter's
                                    // name.
                                    FragmentMeterAverage.this.getActivity().startActivityForResult(intent, GET_METER);
                                    current = result;

                                    dialog.dismiss();
                                }
                            });
                            ad.setButton2(context.getString(android.R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            ad.show();
                        }
                    });

                    sd.show();
                }
            }
        };

        addexposure = (Button) getActivity().findViewById(R.id.addexposure);
        addexposure.setOnClickListener(buttonHandler);

        registerForContextMenu(lv);

        makeList();
    }

    /**
     * Acts on any RESULT_OK whatever the requestCode. The reading is added with the meter name
     * from current and a default weight of "100" only after the user confirms a name; cancel
     * discards it, and an empty name becomes the unnamed string.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //If the callback is from the meter, create a popup to assign a name to it
        if (resultCode == Activity.RESULT_OK) {
            // With RESULT_OK, data must be non-null and carry an "ev" double extra, which is shown
            // in the prompt and stored as text.
            Bundle backpack = data.getExtras();

            final EditText input = new EditText(context);
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.dialog_assign_name))
                    .setMessage(context.getString(R.string.dialog_assign_name_desc) + ": "
                            + backpack.getDouble("ev") + " EV")
                    .setView(input)
                    .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Editable value = input.getText();
                        if (value.toString().equals(""))
                            value.append(context.getString(R.string.unnamed));
                        addToList(value.toString(), methods.get(current), backpack.getDouble("ev") + "", "100");
                        save();
                        makeList();
                    }
                }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        if (view.getId() == lv.getId()) {
            AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo) info;
            menu.setHeaderTitle(list.get(info1.position).get("title"));
            exposure = info1.position;
            // Submenu item ids are 200 minus the weight, so weight 100 gets id 100, 95 gets 105,
            // and 0 gets 200; that makes 21 entries. Keeping them at 100 and above leaves the low
            // ids free for the top-level items.
            SubMenu weightMenu = menu.addSubMenu(exposureMenu[0]);
            for (int i = 100; i >= 0; i -= 5) {
                weightMenu.add(1, 200 - i, 200 - i, i + "");
            }
            // Entry 0 of exposureMenu titles the weight submenu. Each later entry becomes a
            // top-level item whose id equals its index, and ids 1 and 2 are handled as rename and
            // delete.
            for (int i = 1; i < exposureMenu.length; i++) {
                menu.add(0, i, i, exposureMenu[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();
        switch (menuItemIndex) {
            // addSubMenu without an id gives the submenu's own item Menu.NONE, which is 0;
            // choosing it only opens the submenu.
            case 0:
                break;
            case 1:
                final EditText input = new EditText(context);
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_change_name))
                        .setMessage("")
                        .setView(input)
                        .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Editable value = input.getText();
                            if (value.toString().equals(""))
                                value.append(context.getString(R.string.unnamed));
                            list.get(exposure).put("title", value.toString());
                            save();
                            makeList();
                        }
                    }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
                break;
            case 2:
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_delete_exposure))
                        .setMessage(context.getString(R.string.dialog_are_you_sure))
                        .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            list.remove(exposure);
                            save();
                            makeList();
                        }
                    }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
                break;
            default:
                // Any other id, including the weight entries, stores the item's title text, e.g.
                // "75", which populateList parses directly as the weight.
                list.get(exposure).put("weight", item.toString());
                break;
        }
        // The dialogs in cases 1 and 2 return at once, so this save and rebuild run before the
        // user answers. Their OK handlers save and rebuild again after applying the change.
        save();
        makeList();
        return true;
    }

    private void makeList() {
        SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.item_average_exposure,
                new String[]{"title", "type", "value", "weight"}, new int[]{R.id.metername, R.id.metertype, R.id.evvalue, R.id.weight});
        // populateList clears and refills the same static list the adapter was just given, so the
        // adapter shows the rebuilt rows; the button label then shows the row count.
        populateList();
        ((Button) getActivity().findViewById(R.id.addexposure)).setText(context.getString(R.string.addexposure) + " (" + list.size() + ")");
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap is forwarded as a long click, so a single tap opens the same context menu
                // as a long press.
                v.performLongClick();
            }
        });
    }

    private void populateList() {
        double ev = 0, weight = 0;
        list.clear();
        // With nothing saved, the empty string splits into one element, so the length check below
        // skips the loop and the average stays 0.
        String s = prefs.getString("evaverage", "");
        String[] sarray = s.split(divisor);
        System.out.println(sarray.length + ": " + s);
        // Each row is four fields: title, type, value and weight. split drops the trailing empty
        // string left by save's final divisor. The loop relies on no field containing the divisor
        // and on the element count being a multiple of four.
        if (sarray.length >= 4) {
            for (int i = 0; i < sarray.length; i += 4) {
                weight += Double.parseDouble(sarray[i + 3]);
                // Accumulates value times weight for a weighted mean; for example, EV 10 at weight
                // 100 and EV 12 at weight 50 give (1000 + 600) / 150 ≈ 10.67.
                ev += (Double.parseDouble(sarray[i + 2]) * Double.parseDouble(sarray[i + 3]));
                addToList(sarray[i], sarray[i + 1], sarray[i + 2], sarray[i + 3]);
            }
        }
        // With no entries, or all at weight 0, the average is 0 EV rather than NaN
        if (weight > 0) ev = ev / weight;
        // setEV notifies the callback only when the new average differs from the last reported one
        // by at least 0.051.
        this.setEV(ev);
    }

    private void addToList(String title, String type, String value, String weight) {
        HashMap<String, String> temp = new HashMap<>();
        temp.put("title", title);
        temp.put("type", type);
        temp.put("value", value);
        temp.put("weight", weight);
        list.add(temp);
    }

    private void save() {
        String s = "";
        for (HashMap<String, String> hm : list) {
            // Every field, including the last, is followed by the divisor, which matches the
            // four-step parse in populateList.
            s += hm.get("title") + divisor + hm.get("type") + divisor + hm.get("value") + divisor + hm.get("weight") + divisor;
        }
        editor.putString("evaverage", s);
        // commit writes synchronously, and the makeList call that follows every save re-reads this
        // value.
        editor.commit();
    }

    /**
     * Both hooks are empty because this fragment averages stored readings and runs no live meter;
     * FragmentMeter's onStop and toggleMeter still call them.
     */
    @Override
    public void startMeter() {
        // nothing

    }

    @Override
    public void stopMeter() {
        // nothing

    }
}
