/*
 * Shows the customer cards stored on the device in a grid, read from the local card table. The add
 * button swaps in AddCustomerCardFragment, and tapping a card opens CustomerCardActivity for it.
 * onCreateView creates the service first, because getCards uses it to refresh retailer icons
 * before reloading the list. getCards replaces the cards list instead of filling it, so any
 * adapter built on the old list has to be rebuilt. onActivityResult does this when the card screen
 * returns RESULT_OK for CODE_REFRESH.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.CustomerCard;
import com.fensator.mobile.tuportal.repository.database.CustomerCardsTable;
import com.fensator.mobile.tuportal.repository.file.Path;
import com.fensator.mobile.tuportal.services.CustomerCardsService;
import com.fensator.mobile.tuportal.view.activity.CustomerCardActivity;
import com.fensator.mobile.tuportal.view.adapter.CustomerCardsAdapter;
import com.fensator.mobile.tuportal.view.utils.FragmentTransactionManager;
import com.velnoza.androidlogger.Logger;

import java.util.LinkedList;
import java.util.List;

public class CustomerCardsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gridview;
    /**
     * Starts empty and is replaced, not filled, by each getCards call.
     */
    private List<CustomerCard> cards = new LinkedList<>();
    private CustomerCardsAdapter adapter;

    private CustomerCardsService service;

    @Deprecated
    public CustomerCardsFragment() {
    }

    public static CustomerCardsFragment create() {
        return new CustomerCardsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Must come before getCards, which calls into the service.
        service = new CustomerCardsService(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_customer_cards, container, false);
        getCards();

        // Built after getCards so that it wraps the list just loaded, not the initial empty one.
        adapter = new CustomerCardsAdapter(cards);
        gridview = (GridView) rootView.findViewById(R.id.fragment_shopping_center);
        gridview = (GridView) rootView.findViewById(R.id.customer_cards);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
        // The grid shows this view whenever the adapter has no cards.
        gridview.setEmptyView(rootView.findViewById(R.id.empty_view));
        setupHeader(rootView);

        // Makes sure the retailers_logos folder exists under the app files path on every view
        // creation.
        Path path = new Path(Path.getAppFilesPath(getActivity()) + "/retailers_logos");
        path.createDirectory();
        sendDataToAnalytics();
        return rootView;
    }

    private void sendDataToAnalytics(){
        TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Karty lojalno\u015bciowe");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void getCards(){
        service.refreshRetailersIcons();
        // Assigns a new list object, so an adapter created earlier still points at the old one.
        cards = CustomerCardsTable.getCardsList(getActivity());
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CustomerCardActivity.class);
        // The card travels as an intent extra, so CustomerCard must be a type putExtra accepts.
        intent.putExtra("card_object", adapter.getItem(position));
        // This request code is what onActivityResult checks before reloading the cards.
        startActivityForResult(intent, CustomerCardActivity.CODE_REFRESH);
        Logger.debug(cards.size());
    }

    private void setupHeader(View inflatedView) {
        inflatedView.findViewById(R.id.button_add_new_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransactionManager manager = FragmentTransactionManager.getManager(getFragmentManager());
                // Puts the add-card fragment into frame_container through the shared transaction
                // manager.
                manager.show(R.id.frame_container, AddCustomerCardFragment.create()).replaceOld().commit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the card screen triggers a reload; cancelled or other
        // requests leave the grid untouched.
        if (CustomerCardActivity.CODE_REFRESH == requestCode && resultCode == Activity.RESULT_OK) {
            getCards();
            // A fresh adapter is needed because getCards replaced the list object the old adapter
            // held.
            adapter = new CustomerCardsAdapter(cards);
            gridview.setAdapter(adapter );
        }
    }
}
