/*
 * Lets the user edit an email address, a mailing opt-in and an adult flag, which are stored in a
 * private SharedPreferences file and sent to the server. onCreateView loads the stored values into
 * the form and keeps copies in fields, and the submit button compares the form with those copies.
 * A change to the adult flag alone is saved locally without a network call. A change of email or
 * mailing first deregisters the stored email with the server and then uploads the new values.
 * Settings are written locally once that deregistration succeeds or is skipped.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.repository.api.asynctask.UploadEmailAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountFragment extends Fragment implements View.OnClickListener {

	/**
	 * Name of the private preferences file that onCreateView reads and submit writes; the key
	 * constants below index into it.
	 */
	public static final String MYACCOUNT_MAP_NAME = "com.fensator.tuportal.MYACCOUNT";
	public static final String MYACCOUNT_OVER18 = "MYACCOUNT_OVER18";
	public static final String MYACCOUNT_EMAIL = "MYACCOUNT_EMAIL";
	public static final String MYACCOUNT_MAILING = "MYACCOUNT_MAILING";
	public static final String MYACCOUNT_TERMS = "MYACCOUNT_TERMS";
	public static final String MYACCOUNT_LAST_SHOPPING_CENTER = "MYACCOUNT_LAST_SHOPPING_CENTER";
	public static final String MYACCOUNT_LEAFLETS = "MYACCOUNT_LEAFLETS";
	public static final String MYACCOUNT_LEAFLETS_WITH_RETAILERS = "MYACCOUNT_LEAFLETS_WITH_RETAILERS";
	public static final String MYACCOUNT_SHOPPING_CENTER_RANGE = "MYACCOUNT_SHOPPING_CENTER_RANGE";

	private View rootView;
	
	/**
	 * Values last loaded or saved; onMyAccountSubmit compares the form against them to decide
	 * whether anything must be sent.
	 */
	String oldEmail;
	boolean oldMailing;
	boolean  oldOver18;

	@Deprecated
	public MyAccountFragment() {

	}

	public static MyAccountFragment create() {
		return new MyAccountFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_accont, container, false);

		// The fragment itself handles the click and dispatches on the view id in onClick.
		Button b = (Button) rootView.findViewById(R.id.myaccount_submit);
		b.setOnClickListener(this);
		
		SharedPreferences sharedPref = getActivity().getSharedPreferences(MYACCOUNT_MAP_NAME, Context.MODE_PRIVATE);
		
		EditText e = (EditText) rootView.findViewById(R.id.myaccount_email_field);
		oldEmail = sharedPref.getString(MYACCOUNT_EMAIL, "");
		e.setText(oldEmail);
		
		CheckBox mailingCheckBox = (CheckBox) rootView.findViewById(R.id.myaccount_mailing);
		oldMailing = sharedPref.getBoolean(MYACCOUNT_MAILING, false);
		mailingCheckBox.setChecked(oldMailing);

		CheckBox over18CheckBox = (CheckBox) rootView.findViewById(R.id.myaccount_over18);
		oldOver18 = sharedPref.getBoolean(MYACCOUNT_OVER18, false);
		over18CheckBox.setChecked(oldOver18);

		sendDataToAnalytics();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myaccount_submit:
			onMyAccountSubmit(v);
			break;
		}
	}

	private void onMyAccountSubmit(View v) {
		final SharedPreferences sharedPref = getActivity().getSharedPreferences(MYACCOUNT_MAP_NAME, Context.MODE_PRIVATE);
		EditText e = (EditText) rootView.findViewById(R.id.myaccount_email_field);
		final String email = e.getText().toString();
		e.setError(null);
		
		CheckBox mailingCheckBox = (CheckBox) rootView.findViewById(R.id.myaccount_mailing);
		final boolean mailing = mailingCheckBox.isChecked();
		CheckBox over18CheckBox = (CheckBox) rootView.findViewById(R.id.myaccount_over18);
		final boolean isAdult = over18CheckBox.isChecked();
		
		// If email and mailing are unchanged, no server call is made; only the adult flag may
		// differ, and then just that key is written. For example, ticking the adult box alone
		// commits MYACCOUNT_OVER18 and shows the saved toast.
		if(oldMailing == mailing && oldEmail.equals(email)) {
			if(isAdult == oldOver18) {
				Toast.makeText(getActivity(), "Zapisano ustawienia!", Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences.Editor editor = sharedPref.edit();
				
				editor.putBoolean(MYACCOUNT_OVER18, isAdult);
				editor.commit();
				oldOver18 = isAdult;
				
				Toast.makeText(getActivity(), "Zapisano ustawienia!", Toast.LENGTH_SHORT).show();
			}
			
			return;
		}
		
		// An invalid address blocks the submit only when mailing is on; with mailing off, any text
		// is accepted and sent.
		if(mailing && !isValidEmail(email)) {
			return;
		}
		
		// Checked before any request, so neither upload starts while offline.
		if(!Utils.isOnline(getActivity())) {
			Toast.makeText(getActivity(), "Brak połaczenia z internetem!", Toast.LENGTH_SHORT).show();
			return;
		}
				
		// Runs after the stored address has been deregistered, or directly when there is none to
		// deregister. It uploads the new values and then commits them locally without waiting for
		// that upload. So the saved toast can appear twice: once now and again when the upload
		// succeeds.
		AsyncTaskListener<Void> listener = new AsyncTaskListener<Void>() {
			@Override
			public void onSuccess(Void object, JSONObject jsonObject, JSONArray jsonArray) {
				UploadEmailAsyncTask uploadEmailAsyncTask = new UploadEmailAsyncTask(getActivity(), new AsyncTaskListener<Void>(){
					@Override
					public void onSuccess(Void object, JSONObject jsonObject, JSONArray jsonArray) {
						Toast.makeText(getActivity(), "Zapisano ustawienia!", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onFailed(int status, String message) {
						Toast.makeText(getActivity(), "Brak połaczenia z serwerem!\nUstawienia nie zostały zapisane!", Toast.LENGTH_LONG).show();
					}
				});
				uploadEmailAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BasicNameValuePair("mail", email),
						new BasicNameValuePair("isActive", mailing?"1":"0"), new BasicNameValuePair("isAdult", isAdult?"1":"0"));
				
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(MYACCOUNT_EMAIL, email);
				editor.putBoolean(MYACCOUNT_MAILING, mailing);
				editor.putBoolean(MYACCOUNT_OVER18, isAdult);
				editor.commit();
				// The saved values are the ones the next submit compares against.
				oldEmail = email;
				oldMailing = mailing;
				oldOver18 = isAdult;
				
				Toast.makeText(getActivity(), "Zapisano ustawienia!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed(int status, String message) {
				Toast.makeText(getActivity(), "Brak połaczenia z serwerem!\nUstawienia nie zostały zapisane!", Toast.LENGTH_LONG).show();
			}
		};
		
		// This local variable shadows the field and is read fresh from preferences.
		String oldEmail = sharedPref.getString(MYACCOUNT_EMAIL, "");
		if(isValidEmail(oldEmail)) {
			UploadEmailAsyncTask uploadEmailAsyncTask = new UploadEmailAsyncTask(getActivity(), listener);
			// Deregisters the stored address by sending it with both flags set to 0, before the
			// new values go out.
			uploadEmailAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BasicNameValuePair("mail", oldEmail),
					new BasicNameValuePair("isActive", "0"), new BasicNameValuePair("isAdult", "0"));
		} else {
			// With no valid stored address there is nothing to deregister, so the second step runs
			// at once; its null arguments are never read by the listener.
			listener.onSuccess(null, null, null);
		}
	}
	
	/**
	 * Null is rejected; otherwise the whole text must match Patterns.EMAIL_ADDRESS, not just
	 * contain an address.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
	}

	private void sendDataToAnalytics() {
		// Runs from onCreateView, where the fragment is attached; the cast requires the
		// application to be TropicielOkazjiApp.
		TropicielOkazjiApp application = (TropicielOkazjiApp)getActivity().getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Moje konto");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
