/*
 * Shows a list of app settings in which each row shows its current choice, with a footer form for
 * an account email, a mailing opt-in and an age flag. onCreateView builds the label arrays and
 * calls readPreferences, which fills a description list that the adapter shares. Each row click
 * opens a single-choice dialog, which writes the preference, replaces that row's description at
 * the same index and refreshes the adapter. Some choices also change system state: new-leaflet
 * notifications, shopping-center alarms, or whether the boot receiver is enabled. Submitting the
 * footer saves the account values locally and, when the email or mailing flag changed, first
 * deactivates the stored address on the server and then uploads the new one.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.receiver.BootReceiver;
import com.fensator.mobile.tuportal.receiver.NearShoppingCenterReceiver;
import com.fensator.mobile.tuportal.receiver.NewLeafletsReceiver;
import com.fensator.mobile.tuportal.repository.api.asynctask.UploadEmailAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.adapter.SettingsAdapter;
import com.velnoza.androidlogger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the account submit button; list rows use a separate
 * item-click listener set in onCreateView.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Preferences file for the list settings. The account values live in a separate file,
     * MYACCOUNT_MAP_NAME, so code reading either must open the right one.
     */
    public static final String SETTINGS_MAP_NAME = "fensator.tuportal.SETTINGS";
    public static final String SETTINGS_WELCOME_SCREEN = "fensator.tuportal.SETTINGS_WELCOME_SCREEN";
    public static final String SETTINGS_RADIUS = "fensator.tuportal.SETTINGS_RADIUS";
    public static final String SETTINGS_START_ON_BOOT = "fensator.tuportal.SETTINGS_START_ON_BOOT";
    /**
     * Reads and writes both go through these constants, so changing a key string leaves the values
     * already stored under the old key unread.
     */
    public static final String SETTINGS_NOTIFICATIONS = "fensator.tuportal.SETTINGS_NEW_LEAFLETS";
    public static final String SETTINGS_SHOPPING_CENTER_NOTIFICATIONS = "fensator.tuportal.SETTINGS_GALLERY_NOTIFICATIONS";
    /**
     * Used when no radius is stored; 50 is in RADIUS_VALUES at index 4, so a fresh install shows
     * the "50 km" row.
     */
    public static final int DEFAULT_RADIUS = 50;
    /**
     * Boolean key for the quality choice: true when the second (large) label is picked.
     */
    public static final String LARGE_SCREEN = "large_screen";
    /**
     * Set to SHARED_TRUE once the user picks a quality in the dialog; nothing here reads it back.
     */
    public static final String MANUALY_SET_SCREEN_SIZE = "manual_screen_size";


    /**
     * These option values double as ListView positions and as indices into settingsTitles and
     * selectedSettingsDescriptions, so they must follow the order of R.array.settings_list_options
     * and the add order in readPreferences.
     */
    public static final int SETTINGS_OPTION_WELCOME = 0;
    public static final int SETTINGS_OPTION_RADIUS = 1;
    public static final int SETTINGS_OPTION_NOTIFICATIONS = 2;
    public static final int SETTINGS_OPTION_SHOPPING_CENTER_NOTIFICATIONS = 3;
    public static final int SETTINGS_OPTION_BOOT = 4;
    /**
     * Tri-state ints for the int-valued flag keys; of the three, only SHARED_TRUE is written in
     * this class.
     */
    public static final int SHARED_UNKNOWN = -1;
    public static final int SHARED_TRUE = 1;
    public static final int SHARED_FALSE = 0;
    public static final int SETTINGS_OPTION_QUALITY = 5;
    public static final int SETTINGS_OPTION_ADULT = 6;

    /**
     * Separate preferences file for the footer's account fields and the adult flag, which both the
     * footer and the adult dialog read and write.
     */
    public static final String MYACCOUNT_MAP_NAME = "com.fensator.tuportal.MYACCOUNT";
    public static final String MYACCOUNT_EMAIL = "MYACCOUNT_EMAIL";
    public static final String MYACCOUNT_MAILING = "MYACCOUNT_MAILING";
    public static final String MYACCOUNT_OVER18 = "MYACCOUNT_OVER18";


    private SharedPreferences sharedPref;

    private String[] bootItems;
    private String[] notifyItems;
    private String[] notifyShoppingCenterItems;
    private String[] startItems;
    private String[] radiusItems;
    private String[] qualityItems;


    private SettingsAdapter adapter;
    /**
     * One description per option, indexed by the option constants. The adapter is given this same
     * list, so changing it and then calling notifyDataSetChanged updates the visible rows.
     */
    private List<String> selectedSettingsDescriptions = new ArrayList<String>();
    private List<String> settingsTitles;
    /**
     * Holds whichever choice dialog was shown last; each handler overwrites it.
     */
    private AlertDialog dialog;
    /**
     * Radius choices in km. radiusItems is built from this array, and the index picked in the
     * dialog maps back here to the value that gets stored.
     */
    public static final int[] RADIUS_VALUES = {10, 20, 30, 40, 50, 100};
    private String[] ageItems;
    private ListView listView;
    /**
     * Kept public with no arguments so the framework can re-create the fragment; code should call
     * create() instead.
     */
    @Deprecated
    public SettingsFragment() {
        //Required empty public constructor
    }

    public static SettingsFragment create() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Inflated without a parent because the ListView owns it as a footer. Older platforms
        // require addFooterView to run before setAdapter, which is the order used below.
        View footerView = inflater.inflate(R.layout.fragment_my_accont, null);

        // The order matters: positions 0, 1 and 2 are the list positions that the welcome-screen
        // mapping in readPreferences and onWelcome converts to and from stored ids.
        startItems = new String[]{getString(R.string.settings_start_new), getString(R.string.settings_start_favorites), getString(R.string.settings_start_network)};

        radiusItems = new String[RADIUS_VALUES.length];
        // Builds labels from RADIUS_VALUES, e.g. 10 becomes "10 km", so label index and value
        // index stay aligned.
        for (int i = 0; i < RADIUS_VALUES.length; i++) radiusItems[i] = RADIUS_VALUES[i] + " km";

        // Index 0 means notifications on and index 1 off; true maps to 0 in both readPreferences
        // and onNotification.
        notifyItems = new String[]{getString(R.string.settings_notify_yes), getString(R.string.settings_notify_no)};

        // The stored int is the picked index itself, and index 0 turns the shopping-center alarm
        // on.
        notifyShoppingCenterItems = new String[]{getString(R.string.settings_shopping_center_notify_yes),
                getString(R.string.settings_shopping_center_notify_no)};

        // Index 0 enables the boot receiver and any other index disables it (see setBootReciver).
        bootItems = new String[]{getString(R.string.settings_boot_yes), getString(R.string.settings_boot_no)};

        // Index 0 is the small quality and index 1 the large; the stored boolean is index != 0.
        qualityItems = new String[]{getString(R.string.settings_quality_small), getString(R.string.settings_quality_big)};

        // Here index 0 means false and index 1 true, the opposite of the notification arrays.
        ageItems = new String[]{getString(R.string.settings_over18_false), getString(R.string.settings_over18_true)};

        // Must be assigned before readPreferences and any dialog, all of which read through this
        // field.
        sharedPref = getActivity().getSharedPreferences(SETTINGS_MAP_NAME, Context.MODE_PRIVATE);

        // Fixed-size list of row titles, also used for dialog titles by option index.
        settingsTitles = Arrays.asList(getResources().getStringArray(R.array.settings_list_options));
        listView = (ListView) rootView.findViewById(R.id.settings_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer also counts as a position (one past the last setting), and
                // onSettingsItemClick has no case for it, so tapping the footer does nothing.
                onSettingsItemClick(parent, view, position, id);
            }
        });
        // Runs after the label arrays and sharedPref are set up, because it indexes into those
        // arrays; it fills the list the adapter is given next.
        readPreferences();
        adapter = new SettingsAdapter(getActivity(), settingsTitles, selectedSettingsDescriptions);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);


        // Footer fields read on submit.
        emailEditText = (EditText) footerView.findViewById(R.id.myaccount_email_field);

        mailingCheckBox = (CheckBox) footerView.findViewById(R.id.myaccount_mailing);
        ageCheckBox = (CheckBox) footerView.findViewById(R.id.myaccount_over18);

        Button submitButton = (Button) rootView.findViewById(R.id.myaccount_submit);
        submitButton.setOnClickListener(this);

        // This local sharedPref shadows the field and opens the account file. The values loaded
        // here become the baseline (oldEmail, oldMailing, oldOver18) that onMyAccountSubmit
        // compares against.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                MYACCOUNT_MAP_NAME, Context.MODE_PRIVATE);
        EditText emailView = (EditText) rootView.findViewById(R.id.myaccount_email_field);
        oldEmail = sharedPref.getString(MYACCOUNT_EMAIL, "");
        emailView.setText(oldEmail);
        CheckBox mailingView = (CheckBox) rootView.findViewById(R.id.myaccount_mailing);
        oldMailing = sharedPref.getBoolean(MYACCOUNT_MAILING, false);
        mailingView.setChecked(oldMailing);

        CheckBox over18View = (CheckBox) rootView.findViewById(R.id.myaccount_over18);
        oldOver18 = sharedPref.getBoolean(MYACCOUNT_OVER18, false);
        over18View.setChecked(oldOver18);

        // Sends a screen view each time the view is created.
        sendDataToAnalytics();


        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The submit button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.myaccount_submit:
                onMyAccountSubmit();
                break;
        }
    }

    private EditText emailEditText;
    private CheckBox mailingCheckBox;
    private CheckBox ageCheckBox;

    /**
     * Baseline of the account values, loaded in onCreateView. Only oldOver18 is updated
     * afterwards, in the adult-only branch of onMyAccountSubmit.
     */
    String oldEmail;
    boolean oldMailing;
    boolean oldOver18;

    /**
     * Chooses among four outcomes. If email and mailing are unchanged, only the adult flag is
     * saved locally and nothing is sent. If mailing is on and the email is invalid, an error is
     * shown and nothing is saved. If the device is offline, a toast is shown and nothing is saved.
     * Otherwise the server upload chain runs. Example: mailing goes from unchecked to checked with
     * "abc" typed, which fails isValidEmail, so only the field error appears.
     */
    private void onMyAccountSubmit() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(MYACCOUNT_MAP_NAME,
                Context.MODE_PRIVATE);
        String email = emailEditText.getText().toString();
        // Clears any error left from the previous submit before the new checks run.
        emailEditText.setError(null);
        boolean mailing = mailingCheckBox.isChecked();
        boolean isAdult = ageCheckBox.isChecked();
        // No server call is needed when neither the address nor the mailing flag changed; the
        // adult flag alone is stored locally.
        if (oldMailing == mailing && oldEmail.equals(email)) {
            if (isAdult == oldOver18) {
                Toast.makeText(getActivity(), "Zapisano ustawienia!", Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(MYACCOUNT_OVER18, isAdult);
                editor.apply();
                oldOver18 = isAdult;
                Toast.makeText(getActivity(), "Zapisano ustawienia!", Toast.LENGTH_SHORT).show();
            }
        } else if (mailing && !isValidEmail(email)) {
            emailEditText.setError("Nieprawidłowy adres email");
        } else {
            emailEditText.setError(null);
            // The network is checked before any task starts, so an offline submit leaves both the
            // preferences and the server untouched.
            if (Utils.isOnline(getActivity())) {
                // Reads the stored address again; this local variable shadows the oldEmail field.
                // It is the address to deactivate, not the one typed in.
                final String oldEmail = sharedPref.getString(MYACCOUNT_EMAIL, "");
                // The callbacks may run after the user has left the screen, so they use the
                // application context rather than the activity.
                final Context context = getActivity().getApplicationContext();
                // Deactivate the previously stored address first, then upload the new settings
                AsyncTaskListener<Void> listener = new AsyncTaskListener<Void>() {
                    // Runs once the old address has been deactivated, or straight away when there
                    // was none. It then starts the upload of the new values.
                    @Override
                    public void onSuccess(Void object, JSONObject jsonObject, JSONArray jsonArray) {
                        UploadEmailAsyncTask uploadEmailAsyncTask = new UploadEmailAsyncTask(context, new AsyncTaskListener<Void>() {
                            @Override
                            public void onSuccess(Void object, JSONObject jsonObject, JSONArray jsonArray) {
                                Toast.makeText(context, "Zapisano ustawienia!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                Toast.makeText(context, "Brak połaczenia z serwerem!\nUstawienia nie zostały zapisane!", Toast.LENGTH_LONG).show();
                            }
                        });
                        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks rather
                        // than waiting on the default serial executor. The flags are sent as "1"
                        // or "0".
                        uploadEmailAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new NameValuePair[]{new BasicNameValuePair("mail", email),
                                new BasicNameValuePair("isActive", mailing ? "1" : "0"),
                                new BasicNameValuePair("isAdult", isAdult ? "1" : "0")});
                        // The new values are stored locally and the saved toast is shown as soon
                        // as the upload has started, without waiting for its result; the upload's
                        // own callbacks then show a second toast.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(MYACCOUNT_EMAIL, email);
                        editor.putBoolean(MYACCOUNT_MAILING, mailing);
                        editor.putBoolean(MYACCOUNT_OVER18, isAdult);
                        editor.apply();
                        Toast.makeText(context, "Zapisano ustawienia!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // If deactivation fails, the new upload is never started and nothing is
                        // saved locally.
                        Toast.makeText(context, "Brak połaczenia z serwerem!\nUstawienia nie zostały zapisane!", Toast.LENGTH_LONG).show();
                    }
                };
                // With no valid stored address, for example on the first submit, there is nothing
                // to deactivate. The listener is then called directly on this thread; its
                // onSuccess ignores the null arguments.
                if (isValidEmail(oldEmail)) {
                    UploadEmailAsyncTask uploadEmailAsyncTask = new UploadEmailAsyncTask(getActivity(), listener);
                    // Deactivates the previous address by sending it with both flags cleared to
                    // "0".
                    uploadEmailAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new NameValuePair[]{new BasicNameValuePair("mail", oldEmail),
                            new BasicNameValuePair("isActive", "0"),
                            new BasicNameValuePair("isAdult", "0")});
                } else {
                    listener.onSuccess(null, null, null);
                }
            } else {
                // Offline: nothing is stored and the baseline fields stay as they were.
                Toast.makeText(getActivity(), "Brak połaczenia z internetem!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Null returns false before the matcher runs; otherwise the whole text must match the platform
     * email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Appends seven descriptions in option-constant order, and each index must come out within its
     * label array. The list starts empty only because onCreateView calls this once per new
     * instance.
     */
    private void readPreferences() {
        int selectedStart;
        int welcome = sharedPref.getInt(SETTINGS_WELCOME_SCREEN, 0);
        // Stored screen ids 0, 4 and 2 correspond to list positions 0, 1 and 2
        switch (welcome) {
            case 4:
                selectedStart = 1;
                break;
            case 2:
                selectedStart = 2;
                break;
            default:
                selectedStart = 0;
                break;
        }

        // Finds the stored km value's index. For example, 30 gives index 2, while a value not in
        // RADIUS_VALUES leaves index 0, so the row shows "10 km".
        int radius = sharedPref.getInt(SETTINGS_RADIUS, SettingsFragment.DEFAULT_RADIUS);
        int selectedRadius = 0;
        for (int i = 0; i < RADIUS_VALUES.length; i++) {
            if (RADIUS_VALUES[i] == radius) {
                selectedRadius = i;
                break;
            }
        }

        // Defaults to on, so the first label shows when nothing is stored.
        boolean selectedNotify = sharedPref.getBoolean(SETTINGS_NOTIFICATIONS, true);


        // The stored int is used directly as an array index; the default 0 selects the first
        // label.
        int selectedShoppingCenterNotify = sharedPref.getInt(SETTINGS_SHOPPING_CENTER_NOTIFICATIONS, 0);

        int selectedBoot = sharedPref.getInt(SETTINGS_START_ON_BOOT, 0);

        // Defaults to false, which gives index 0, the small-quality label.
        boolean selectedQuality = sharedPref.getBoolean(LARGE_SCREEN, false);

        int selectedAge;
        // The age flag comes from the account file, not the settings file.
        selectedAge = getActivity().getSharedPreferences(MYACCOUNT_MAP_NAME, Context.MODE_PRIVATE)
                .getBoolean(MYACCOUNT_OVER18, false) ? 1 : 0;


        // The add order must match the option constants, because handlers later replace entries by
        // those indices.
        selectedSettingsDescriptions.add(startItems[selectedStart]);
        selectedSettingsDescriptions.add(radiusItems[selectedRadius]);
        selectedSettingsDescriptions.add(notifyItems[selectedNotify ? 0 : 1]);
        selectedSettingsDescriptions.add(notifyShoppingCenterItems[selectedShoppingCenterNotify]);
        selectedSettingsDescriptions.add(bootItems[selectedBoot]);
        selectedSettingsDescriptions.add(qualityItems[selectedQuality ? 1 : 0]);
        selectedSettingsDescriptions.add(ageItems[selectedAge]);
    }


    /**
     * Dispatches on list position. Any position without a case, such as the footer, is ignored.
     */
    private void onSettingsItemClick(AdapterView<?> parent, final View view, int position, long id) {
        switch (position) {

            case SETTINGS_OPTION_WELCOME:
                onWelcome();
                break;
            case SETTINGS_OPTION_RADIUS:
                onRadius();
                break;
            case SETTINGS_OPTION_NOTIFICATIONS:
                onNotification();
                break;
            case SETTINGS_OPTION_SHOPPING_CENTER_NOTIFICATIONS:
                onShoppingCenterNotification();
                break;
            case SETTINGS_OPTION_BOOT:
                onBoot();
                break;
            case SETTINGS_OPTION_QUALITY:
                onQuality();
                break;
            case SETTINGS_OPTION_ADULT:
                onAdult();
                break;
        }

    }


    /**
     * Each dialog handler checks getActivity() for null, because the fragment may no longer be
     * attached when a click arrives.
     */
    private void onWelcome() {
        Context context = getActivity();

        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(settingsTitles.get(SETTINGS_OPTION_WELCOME));
            int selected;
            // Same stored-id-to-position mapping as readPreferences; the two must change together,
            // along with the reverse mapping below.
            int welcome = sharedPref.getInt(SETTINGS_WELCOME_SCREEN, 0);
            switch (welcome) {
                case 4:
                    selected = 1;
                    break;
                case 2:
                    selected = 2;
                    break;
                default:
                    selected = 0;
                    break;
            }
            builder.setSingleChoiceItems(startItems, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    int welcomeScreen;
                    // Reverse mapping: position 1 stores 4, position 2 stores 2, and anything else
                    // stores 0.
                    switch (item) {
                        case 1:
                            welcomeScreen = 4;
                            break;
                        case 2:
                            welcomeScreen = 2;
                            break;
                        default:
                            welcomeScreen = 0;
                    }
                    Logger.debug("Set welcome screen:", welcomeScreen);
                    editor.putInt(SETTINGS_WELCOME_SCREEN, welcomeScreen);
                    editor.apply();
                    // Removing and re-inserting at the option index replaces that one description,
                    // keeping seven entries with the others in place.
                    selectedSettingsDescriptions.remove(SETTINGS_OPTION_WELCOME);
                    selectedSettingsDescriptions.add(SETTINGS_OPTION_WELCOME, startItems[item]);
                    adapter.notifyDataSetChanged();
                }
            });
            // Tapping outside closes the dialog without changing anything, because only a choice
            // click writes.
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Utils.setDialogDividerColor(dialog);
        }
    }


    /**
     * Pre-selects the stored radius with the same lookup as readPreferences; a stored value not in
     * RADIUS_VALUES pre-selects the first entry.
     */
    private void onRadius() {
        Context context = getActivity();

        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(settingsTitles.get(SETTINGS_OPTION_RADIUS));
            int radius = sharedPref.getInt(SETTINGS_RADIUS, SettingsFragment.DEFAULT_RADIUS);
            int selectedRadius = 0;
            for (int i = 0; i < RADIUS_VALUES.length; i++) {
                if (RADIUS_VALUES[i] == radius) {
                    selectedRadius = i;
                    break;
                }
            }
            builder.setSingleChoiceItems(radiusItems, selectedRadius, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Stores the km value, not the index; for example, item 5 stores 100.
                    editor.putInt(SETTINGS_RADIUS, RADIUS_VALUES[item]);
                    editor.apply();
                    selectedSettingsDescriptions.remove(SETTINGS_OPTION_RADIUS);
                    selectedSettingsDescriptions.add(SETTINGS_OPTION_RADIUS, radiusItems[item]);
                    adapter.notifyDataSetChanged();
                }
            });
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Utils.setDialogDividerColor(dialog);
        }
    }

    private void onNotification() {
        Context context = getActivity();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(settingsTitles.get(SETTINGS_OPTION_NOTIFICATIONS));
            boolean checked = sharedPref.getBoolean(SETTINGS_NOTIFICATIONS, true);

            builder.setSingleChoiceItems(notifyItems, checked ? 0 : 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    // Gets the activity again inside the click, because the receiver update below
                    // needs a live context.
                    Context context = getActivity();
                    if (context != null) {
                        boolean notification;
                        if (item == 0) {
                            notification = true;
                        } else {
                            notification = false;
                        }
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean(SETTINGS_NOTIFICATIONS, notification);
                        // commit writes synchronously, unlike the apply calls elsewhere, so the
                        // new value is on disk before the receiver is updated.
                        editor.commit();

                        NewLeafletsReceiver.updateNotificationStatus(notification, context);
                        selectedSettingsDescriptions.remove(SETTINGS_OPTION_NOTIFICATIONS);
                        selectedSettingsDescriptions.add(SETTINGS_OPTION_NOTIFICATIONS, notifyItems[item]);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Utils.setDialogDividerColor(dialog);
        }
    }

    private void onShoppingCenterNotification() {
        Context context = getActivity();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(settingsTitles.get(SETTINGS_OPTION_SHOPPING_CENTER_NOTIFICATIONS));
            int checked = sharedPref.getInt(SETTINGS_SHOPPING_CENTER_NOTIFICATIONS, 0);

            builder.setSingleChoiceItems(notifyShoppingCenterItems, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    Context context = getActivity();
                    if (context != null) {

                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Stores the picked index, where 0 means on; readPreferences and this
                        // dialog both read it back as an index.
                        editor.putInt(SETTINGS_SHOPPING_CENTER_NOTIFICATIONS, item);
                        editor.apply();
                        // Item 0 starts the alarm and any other item cancels it.
                        setShoppingCenterNotifications(item == 0, context);
                        selectedSettingsDescriptions.remove(SETTINGS_OPTION_SHOPPING_CENTER_NOTIFICATIONS);
                        selectedSettingsDescriptions.add(SETTINGS_OPTION_SHOPPING_CENTER_NOTIFICATIONS, notifyShoppingCenterItems[item]);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Utils.setDialogDividerColor(dialog);
        }
    }

    /**
     * Each direction first checks the current alarm state, so it sets only when not yet set and
     * cancels only when set; repeating the same choice changes nothing.
     */
    private void setShoppingCenterNotifications(boolean start, Context context) {
        if (start) {
            if (!NearShoppingCenterReceiver.isAlarmManagerSet(context)) {
                NearShoppingCenterReceiver.setAlarmManager(context);
            }
        } else {
            if (NearShoppingCenterReceiver.isAlarmManagerSet(context)) {
                NearShoppingCenterReceiver.cancelAlarmManager(context);
            }
        }
    }

    private void onBoot() {
        Context context = getActivity();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(settingsTitles.get(SETTINGS_OPTION_BOOT));
            int checked = sharedPref.getInt(SETTINGS_START_ON_BOOT, 0);

            builder.setSingleChoiceItems(bootItems, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    Context context = getActivity();
                    if (context != null) {

                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Stores the picked index. The component state set below is what actually
                        // decides whether the boot receiver runs.
                        editor.putInt(SETTINGS_START_ON_BOOT, item);
                        editor.apply();
                        selectedSettingsDescriptions.remove(SETTINGS_OPTION_BOOT);
                        selectedSettingsDescriptions.add(SETTINGS_OPTION_BOOT, bootItems[item]);

                        setBootReciver(item, context);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Utils.setDialogDividerColor(dialog);
        }
    }

    /**
     * Item 0 enables the BootReceiver component and any other value disables it. PackageManager
     * keeps this state across reboots, and DONT_KILL_APP stops the change from killing the running
     * app.
     */
    private void setBootReciver(int item, Context context) {
        if (item == 0) {
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private void onQuality() {
        Context context = getActivity();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(settingsTitles.get(SETTINGS_OPTION_QUALITY));
            int checked = sharedPref.getBoolean(LARGE_SCREEN, false) ? 1 : 0;

            builder.setSingleChoiceItems(qualityItems, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Item 1 stores true (large) and item 0 stores false.
                    editor.putBoolean(LARGE_SCREEN, item != 0);
                    // Records that the user picked the quality by hand.
                    editor.putInt(MANUALY_SET_SCREEN_SIZE, SHARED_TRUE);
                    editor.apply();
                    selectedSettingsDescriptions.remove(SETTINGS_OPTION_QUALITY);
                    selectedSettingsDescriptions.add(SETTINGS_OPTION_QUALITY, qualityItems[item]);
                    adapter.notifyDataSetChanged();
                }
            });

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Utils.setDialogDividerColor(dialog);
        }
    }


    /**
     * Writes the adult flag to the account file, the same key the footer checkbox uses. It does
     * not update that checkbox or oldOver18, so a later submit compares against the values loaded
     * in onCreateView.
     */
    private void onAdult() {
        Context context = getActivity();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(settingsTitles.get(SETTINGS_OPTION_ADULT));

            // Final so the click listener can write through the same instance.
            final SharedPreferences spf = context.getSharedPreferences(MYACCOUNT_MAP_NAME,
                    Context.MODE_PRIVATE);

            int checked = spf.getBoolean(MYACCOUNT_OVER18, false) ? 1 : 0;

            builder.setSingleChoiceItems(ageItems, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putBoolean(MYACCOUNT_OVER18, item != 0);
                    editor.apply();
                    selectedSettingsDescriptions.remove(SETTINGS_OPTION_ADULT);
                    selectedSettingsDescriptions.add(SETTINGS_OPTION_ADULT, ageItems[item]);
                    adapter.notifyDataSetChanged();
                }
            });

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Utils.setDialogDividerColor(dialog);
        }
    }

    /**
     * Casts the hosting activity's application to the app's application class to get its shared
     * analytics tracker, names the screen and sends one screen-view hit.
     */
    private void sendDataToAnalytics() {
        TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Ustawienia");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
