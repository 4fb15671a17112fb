/*
 * Settings screen that lets the user pick the folder where files are saved, shows the stored
 * database version, and shows an import row when an old settings folder exists. Picking a location
 * builds a dialog on StoragesAdapter from primary external storage plus the writable secondary
 * volumes. The volumes come from getExternalMediaDirs on Lollipop and later, or from
 * StorageUtil.getExternalMounts below KitKat. Choosing a different entry sets
 * MyApplication.generalLocation at once. A background thread then copies the files under the
 * Location suffix, deletes the old copy only if the copy succeeded, saves the path and display
 * name, and updates the field on the UI thread. Two Realm instances are open from onCreate until
 * onDestroy.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import quaritia.mnf.quranvoice.utiltes.CheckDataBaseUpdate;
import quaritia.mnf.quranvoice.utiltes.DoWaitingWithCancel;
import quaritia.mnf.quranvoice.utiltes.StorageUtil;
import quaritia.mnf.quranvoice.utiltes.StorgesInfo;
import quaritia.mnf.quranvoice.utiltes.Utilites;

public class SettingsFragment extends Fragment {


    /**
     * Assigned in both onAttach and onCreateView. The click listeners and StoragesAdapter read it,
     * so it must be set before any dialog opens.
     */
    private Activity activity;
    /**
     * Opened in onCreate and closed in onDestroy, so each getInstance has a matching close.
     */
    private Realm realmUser, realmApp;

    private static final String TAG = "SettingsFragment";


    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the tracker is null, no screen view is sent. The screen name is the package string,
        // then ".MainActivity.", then the simple class name, giving for example
        // "<package>.MainActivity.SettingsFragment".
        Tracker mTracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(getString(R.string.app_package)+".MainActivity." + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // The title comes from index 7 of MainActivity's titleArray. Any other host keeps its
        // current title.
        if(activity!=null && activity instanceof MainActivity){
            activity.setTitle(((MainActivity) activity).titleArray[7]);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);
        realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed from the host so that the listeners created below capture the current
        // activity.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // This EditText acts as a button: a click opens the storage picker, and its text shows the
        // name of the current location.
        final EditText btnSaveFilesLocation = (EditText) view.findViewById(R.id.saveLocation);
        EditText dbVersionText = (EditText) view.findViewById(R.id.dbversion);
        final EditText importSettingsText = (EditText) view.findViewById(R.id.importsettings);
        LinearLayout importSettingsLayout = (LinearLayout) view.findViewById(R.id.importsettingsLayout);

        Button btnUpdateDataBase = (Button) view.findViewById(R.id.update_btn);
        Button importSettingsButton = (Button) view.findViewById(R.id.import_btn);


        // This is a fixed folder under primary external storage. The import row is visible only
        // when this folder exists.
        final String fileSettingsLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quranivoice/oldsettings/";
        File file = new File(fileSettingsLocation);


        if (file.exists()) {
            importSettingsLayout.setVisibility(View.VISIBLE);
            importSettingsText.setText(fileSettingsLocation);
            importSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            importSettingsLayout.setVisibility(View.GONE);

        }


        btnUpdateDataBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckDataBaseUpdate checkDataBaseUpdate = new CheckDataBaseUpdate(getActivity());
            }
        });
        // Builds "<dbversion label>: <version> <date label>: <date>" from preferences. The version
        // falls back to 2 and the date to a fixed default string when nothing is stored.
        String dbVersion = getString(R.string.dbversion) + ": " + MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("database_ver", 2) + " " + getString(R.string.date) + ": " + MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("database_ver_date", "07/07/2016");
        dbVersionText.setText(dbVersion);

        TextView txtGDR = (TextView) view.findViewById(R.id.txtGDR);
        // This text view is hidden, so its click handler cannot be reached from the screen.
        txtGDR.setVisibility(View.GONE);
        txtGDR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                URL url = null;
                try {
                    url = new URL("http://www.islamicency.com/authors/");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });

        //Saved location  Name
        String saveName = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("generalLocationName", "");
        // An empty name means no location was ever chosen. The field then shows the memory label
        // plus the formatted total space of primary external storage.
        if (saveName.equals("")) {
            btnSaveFilesLocation.setText(getString(R.string.memory) + " " + StorageUtil.getFileSize(activity, Environment.getExternalStorageDirectory().getTotalSpace()));
        } else {
            btnSaveFilesLocation.setText(saveName);
        }

        btnSaveFilesLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder;
                final StoragesAdapter adapter;
                // The picker depends on the API level. Lollipop and later use app media
                // directories, KitKat shows only two messages, and older versions use mounted
                // external paths.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Entries of getExternalMediaDirs can be null for volumes that are not
                    // available. The loop skips null entries as well as those that are missing or
                    // not writable.
                    File[] dirs = activity.getExternalMediaDirs();
                    List<StorgesInfo> list = new ArrayList<StorgesInfo>();
                    // Primary storage is always the first row and carries the memory label. Every
                    // other row carries the memory2 label, so several secondary volumes differ on
                    // screen only by size.
                    StorgesInfo sti = new StorgesInfo();
                    sti.sname = getString(R.string.memory);
                    sti.spath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // Total bytes are stored as a decimal string. Later they are parsed back with
                    // Long.parseLong or Long.valueOf to build the label.
                    sti.space = String.valueOf(Environment.getExternalStorageDirectory().getTotalSpace());
                    list.add(sti);
                    for (File dir : dirs) {
                        if (dir != null && dir.exists() && dir.canWrite()) {
                            StorgesInfo st = new StorgesInfo();
                            st.sname = getString(R.string.memory2);
                            st.spath = dir.getAbsolutePath();
                            st.space = String.valueOf(dir.getTotalSpace());
                            list.add(st);
                        }
                    }


                    adapter = new StoragesAdapter(activity, R.layout.custom_storge_info_item, list);
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.savelocation))
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty stored location is treated as the root of primary
                                    // external storage.
                                    String oldLocation = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("generalLocation", "");
                                    if (oldLocation.equals("")) {
                                        oldLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    }
                                    File tempDir = new File(oldLocation);
                                    // If the current location is missing or cannot be written,
                                    // nothing is moved and the chosen row is ignored. updatePath
                                    // is called instead.
                                    if (!tempDir.exists() || !tempDir.canWrite()) {
                                        MyApplication.getInstance().updatePath();
                                    } else {
                                        String newLocation = adapter.getItem(which).spath;
                                        File tempfileNewLocation = new File(newLocation);
                                        // The target must exist and be writable. Otherwise the
                                        // second toast below is shown and generalLocation is left
                                        // unchanged.
                                        if (tempfileNewLocation.exists() && tempfileNewLocation.canWrite()) {

                                            // generalLocation changes here, before the move
                                            // starts, while the preferences change only after the
                                            // copy. The adapter's radio buttons read this field,
                                            // so they show the new location from now on.
                                            MyApplication.getInstance().generalLocation = tempfileNewLocation.getAbsolutePath();

                                            // The paths are compared as strings. Picking the first
                                            // row while the stored location is empty makes both
                                            // sides equal to the primary storage root, so the
                                            // first toast below is shown and nothing moves.
                                            if (!MyApplication.getInstance().generalLocation.equals(oldLocation)) {
                                                // The progress dialog is shown on the UI thread
                                                // before the worker starts, and the worker removes
                                                // it at the end of run.
                                                DoWaitingWithCancel.showSimpleProgressDialog(activity, "", getString(R.string.movefiles), false);
                                                final String finalOldLocation = oldLocation;
                                                Thread thread = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Source and destination both add MyApplication's
                                                        // Location suffix to their root. For example, root A
                                                        // and root B give A+Location and B+Location, so only
                                                        // that subtree is moved.
                                                        File source = new File(finalOldLocation + MyApplication.getInstance().Location);
                                                        File destination = new File(MyApplication.getInstance().generalLocation + MyApplication.getInstance().Location);
                                                        // Copy comes before delete and both use the same
                                                        // suffix; swapping them would lose the files. The
                                                        // delete runs only when every file was copied whole.
                                                        if (Utilites.copyDirectoryOneLocationToAnotherLocation(source, destination))
                                                            Utilites.deleteRecursive(new File(finalOldLocation + MyApplication.getInstance().Location));
                                                        // The path and name are saved whether or not the
                                                        // copy succeeded. The old files stay in place when
                                                        // the copy returns false.
                                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("generalLocation", adapter.getItem(which).spath);
                                                        // The display name uses the same "label size" format
                                                        // as the initial text and the adapter rows.
                                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("generalLocationName", adapter.getItem(which).sname + " " + StorageUtil.getFileSize(activity, Long.parseLong(adapter.getItem(which).space)));
                                                        // Views may only be changed on the UI thread, so the
                                                        // worker posts the text update instead of setting it
                                                        // directly.
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                btnSaveFilesLocation.setText(adapter.getItem(which).sname + " " + StorageUtil.getFileSize(activity, Long.parseLong(adapter.getItem(which).space)));
                                                            }
                                                        });

                                                        // This runs right after the update is posted, which
                                                        // can be before the posted text change has run.
                                                        DoWaitingWithCancel.removeSimpleProgressDialog();

                                                    }
                                                });
                                                thread.start();
                                            } else {
                                                // The chosen row is the same path as the current
                                                // location.
                                                Toast.makeText(activity, "لقد اخترت نفس المكان الحالي", Toast.LENGTH_LONG).show();
                                            }

                                        } else {
                                            // The chosen target is missing or cannot be written.
                                            Toast.makeText(activity, "لا يمكن نقل الملفات قم بتجربة نقل التطبيق الي الذاكرة الخارجية باستخدام مدير التطبيقات", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                }
                            });
                    // Cancelling the dialog leaves the location, the preferences and the files
                    // unchanged.
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    // On KitKat no picker is built. The user sees only these two toasts.
                    Toast.makeText(activity, "نظام اندرويد ٤٫٤ لايدعم الكتابة على الذاكرة الخارجية بسبب قيود من النظام نفسه", Toast.LENGTH_LONG).show();
                    Toast.makeText(activity, "يدعم نقل التطبيق ككل الي الذاكرة الخارجية", Toast.LENGTH_LONG).show();
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                    // The mount list is fetched once for the array size and once for its contents.
                    // Each path is checked for existence and write access below.
                    String[] dirs = StorageUtil.getExternalMounts().toArray(new String[StorageUtil.getExternalMounts().size()]);
                    List<StorgesInfo> list = new ArrayList<StorgesInfo>();
                    StorgesInfo sti = new StorgesInfo();
                    sti.sname = getString(R.string.memory);
                    sti.spath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    sti.space = String.valueOf(Environment.getExternalStorageDirectory().getTotalSpace());
                    list.add(sti);
                    // These entries are plain path strings, so no null check is made. Only
                    // directories that exist and are writable are added.
                    for (String path : dirs) {
                        File dir = new File(path);
                        if (dir.exists() && dir.canWrite()) {
                            StorgesInfo st = new StorgesInfo();
                            st.sname = getString(R.string.memory2);
                            st.spath = dir.getAbsolutePath();
                            st.space = String.valueOf(dir.getTotalSpace());
                            list.add(st);
                        }
                    }

                    adapter = new StoragesAdapter(activity, R.layout.custom_storge_info_item, list);
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getString(R.string.savelocation))
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    String oldLocation = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("generalLocation", "");
                                    if (oldLocation.equals("")) {
                                        oldLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    }

                                    File tempDir = new File(oldLocation);
                                    if (!tempDir.exists() || !tempDir.canWrite()) {
                                        MyApplication.getInstance().updatePath();
                                    } else {
                                        String newLocation = adapter.getItem(which).spath;
                                        File tempfileNewLocation = new File(newLocation);
                                        if (tempfileNewLocation.exists() && tempfileNewLocation.canWrite()) {
                                            // The raw spath is stored here. The Lollipop branch
                                            // stores getAbsolutePath of the File, but spath was
                                            // itself built with getAbsolutePath, so both forms
                                            // match the adapter's string comparison.
                                            MyApplication.getInstance().generalLocation = adapter.getItem(which).spath;
                                            if (!MyApplication.getInstance().generalLocation.equals(oldLocation)) {
                                                DoWaitingWithCancel.showSimpleProgressDialog(activity, "", getString(R.string.movefiles), false);
                                                final String finalOldLocation = oldLocation;
                                                Thread thread = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        File source = new File(finalOldLocation + MyApplication.getInstance().Location);
                                                        File destination = new File(MyApplication.getInstance().generalLocation + MyApplication.getInstance().Location);
                                                        // Uses the same copy-then-delete-on-success order as
                                                        // the Lollipop branch, so the old files are kept if
                                                        // the copy fails.
                                                        if (Utilites.copyDirectoryOneLocationToAnotherLocation(source, destination))
                                                            Utilites.deleteRecursive(new File(finalOldLocation + MyApplication.getInstance().Location));
                                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("generalLocation", adapter.getItem(which).spath);
                                                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("generalLocationName", adapter.getItem(which).sname + " " + StorageUtil.getFileSize(activity, Long.parseLong(adapter.getItem(which).space)));
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                btnSaveFilesLocation.setText(adapter.getItem(which).sname + " " + StorageUtil.getFileSize(activity, Long.parseLong(adapter.getItem(which).space)));
                                                            }
                                                        });
                                                        DoWaitingWithCancel.removeSimpleProgressDialog();
                                                    }
                                                });
                                                thread.start();

                                            } else {
                                                Toast.makeText(activity, "لقد اخترت نفس المكان الحالي", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(activity, "لا يمكن نقل الملفات قم بتجربة نقل التطبيق الي الذاكرة الخارجية باستخدام مدير التطبيقات", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                    builder.setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }


            }
        });
        return view;
    }


    /**
     * An inner class, so it can use the fragment's activity field when formatting sizes. Each row
     * shows the label, the formatted total space and a radio button for the current location.
     */
    public class StoragesAdapter extends ArrayAdapter<StorgesInfo> {
        Activity context;
        int layoutId;
        private final List<StorgesInfo> items;

        public StoragesAdapter(Activity context, int layoutId, List<StorgesInfo> list) {
            super(context, layoutId, list);
            this.context = context;
            items = list;
            this.layoutId = layoutId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = context.getLayoutInflater();

            // A new row is inflated for every position and convertView is not reused. The null
            // parent means the layout's root parameters are not applied.
            View row = inflater.inflate(layoutId, null);

            TextView tv = (TextView) row.findViewById(R.id.storgeInfotextview);
            // space must hold a decimal long. Both lists fill it with String.valueOf of
            // getTotalSpace, so parsing succeeds for these rows.
            long Space = Long.valueOf(items.get(position).space);

            tv.setText(items.get(position).sname + " " + StorageUtil.getFileSize(activity, Space));

            RadioButton radioButton = (RadioButton) row.findViewById(R.id.storgeInfoRadioButton);
            // The radio button is checked only on an exact string match with generalLocation. A
            // path that differs even by a trailing slash shows no row checked.
            if (MyApplication.getInstance().generalLocation.equals(items.get(position).spath)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            return row;

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored. Any other context leaves activity as it was until
        // onCreateView sets it.
        if (context instanceof Activity) {
            activity = (Activity) context;

        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each instance is closed once, and only if it was opened and is still open, so a Realm
        // that is already closed is not closed again.
        if (realmUser != null && !realmUser.isClosed())
            realmUser.close();
        if (realmApp != null && !realmApp.isClosed())
            realmApp.close();
    }

}
