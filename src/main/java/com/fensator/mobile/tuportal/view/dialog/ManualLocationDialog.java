/*
 * Shows a dialog with an autocomplete text field where the user picks or types a place, and
 * reports the result through OnPlaceReciveListener. Choosing a suggestion stores it in
 * selectedPlace, and editing the text afterwards clears it. On the positive button a background
 * thread resolves the place. Free text is looked up by PlacesAutoCompleteTask, and so is a
 * suggestion that has no location. If the place still lacks a location, that location is fetched
 * next. The outcome is handed back on the UI thread as either onReceive or onNotFound.
 */
package com.fensator.mobile.tuportal.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Place;
import com.fensator.mobile.tuportal.repository.api.asynctask.PlacesAutoCompleteTask;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.adapter.PlacesAutoCompleteAdapter;
import com.velnoza.androidlogger.Logger;

public class ManualLocationDialog {
    private Activity activity;
    private LayoutInflater inflater;
    private OnPlaceReciveListener listener;
    private PlacesAutoCompleteAdapter adapter;
    private AutoCompleteTextView input;
    /**
     * Suggestion last picked from the list, or null once the text changes; the save thread both
     * reads and replaces it.
     */
    private Place selectedPlace;

    public ManualLocationDialog(Activity activity,
                                LayoutInflater inflater,
                                OnPlaceReciveListener listener) {
        this.activity = activity;
        this.inflater = inflater;
        this.listener = listener;
    }

    /**
     * Each call inflates a fresh layout and adapter and reassigns input and adapter, so the button
     * handlers always work on the views of the dialog being shown.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = inflater.inflate(R.layout.autocomplete_textview, null);
        input = (AutoCompleteTextView) layout.findViewById(R.id.autocomplete_textView);
        adapter = new PlacesAutoCompleteAdapter(activity);
        input.setAdapter(adapter);
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //clear the previous selected place
                selectedPlace = null;
            }
        });
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The position indexes the adapter's current suggestions, so the stored Place is exactly
        // the row the user tapped.
        input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPlace = adapter.getItem(position);
            }
        });

        builder.setView(layout);

        builder.setTitle(activity.getString(R.string.dialog_location_title));
        builder.setMessage(activity.getString(R.string.dialog_location_city));
        builder.setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is captured on the UI thread before the worker starts, so the lookup
                // uses what was in the field when the button was pressed.
                final String customText = input.getText().toString();
                Logger.debug("onClick");
                // Lookups run on a plain thread so the network calls stay off the UI thread; every
                // listener call is posted back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With nothing picked, the typed text is the query; a picked suggestion
                        // without a location is looked up again by its city and description joined
                        // with one space.
                        if (selectedPlace == null) {
                            selectedPlace = PlacesAutoCompleteTask.getPlace(customText);
                        } else if (!selectedPlace.hasLocation()) {
                            selectedPlace = PlacesAutoCompleteTask.getPlace(selectedPlace.getCity() + " " + selectedPlace.getDescription());
                        }
                        // A null here means the lookup returned no place at all, so the caller
                        // gets onNotFound instead of a Place.
                        if (selectedPlace == null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onNotFound();
                                }
                            });
                        } else {
                            // The location is fetched only when missing, then checked again on the
                            // UI thread before reporting.
                            if (!selectedPlace.hasLocation()) {
                                PlacesAutoCompleteTask.getLocation(selectedPlace);
                            }
                            // Kept here, because typing meanwhile clears selectedPlace.
                            final Place place = selectedPlace;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A place whose location is still missing after the fetch is
                                    // reported as not found rather than passed on.
                                    if (!place.hasLocation()) {
                                        listener.onNotFound();
                                    } else {
                                        listener.onReceive(place);
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        builder.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog without calling either listener method.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.show();
        // The divider colour is applied only after builder.show(), because the dialog and its
        // views exist only from that call on.
        Utils.setDialogDividerColor(dialog);
    }

    /**
     * In this dialog both callbacks are delivered on the UI thread, and exactly one of them runs
     * per press of the positive button.
     */
    public interface OnPlaceReciveListener {
        void onReceive(Place place);

        void onNotFound();
    }
}
