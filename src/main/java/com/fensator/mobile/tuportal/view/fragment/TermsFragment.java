/*
 * Shows the terms of use, built from an HTML string resource, and reports a screen view to
 * analytics each time its view is created.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;

public class TermsFragment extends Fragment {
  @Deprecated
  public TermsFragment() {
    super();
  }

  public static TermsFragment create() {
    return new TermsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_terms, container, false);

    TextView termsView = (TextView) rootView.findViewById(R.id.terms_textview);

    // Html.fromHtml turns the markup into styled text, so the tags are rendered rather than shown
    // as literal text.
    termsView.setText(Html.fromHtml(getString(R.string.terms_html)));

    // Sent from onCreateView, so each recreation of the view, such as returning from the back
    // stack, records another screen view.
    sendDataToAnalytics();

    return rootView;

  }

  private void sendDataToAnalytics() {
    TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
    Tracker mTracker = application.getDefaultTracker();
    // A fixed literal screen name is used rather than a string resource.
    mTracker.setScreenName("Regulamin");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
}
