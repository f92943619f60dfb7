/*
 * Shows one survey question with a thumbnail and records a yes or no answer with an optional
 * postal code. The Survey comes from the intent extra under SURVEY, and the thumbnail path from
 * THUMBNAIL_URL. The postal code field is prefilled from LocationHelper. Either answer button
 * validates the code, saves a non-empty one back, passes the answer to SurveysService and closes
 * the screen. An invalid code shows an error on the field and keeps the screen open.
 */
package com.fensator.mobile.tuportal.view.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Survey;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.services.SurveysService;
import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.fensator.mobile.tuportal.utils.Utils;
import com.velnoza.androidlogger.Logger;

public class SurveyActivity extends AppCompatActivity {
    /**
     * Two digits, a hyphen, three digits: "00-950" matches, while "00950" and "0-0950" do not.
     */
    private static final String POSTAL_CODE_REGEX = "^\\d{2}-\\d{3}$";
    public static final String SURVEY = "SurveyActivity.survey";
    public static final String THUMBNAIL_URL = "SurveyActivity.thumbnail.id";

    private Survey survey;
    private EditText postalCodeEditText;

    private SurveysService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // The caller must supply it, since initView and the answer buttons read it directly.
        survey = (Survey) getIntent().getSerializableExtra(SURVEY);
        postalCodeEditText = (EditText) findViewById(R.id.postcode_editText);
        postalCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any edit clears the error set by showPostalCodeFormatError.
                postalCodeEditText.setError(null);
            }
        });
        readPostalCode();

        service = new SurveysService(this);

        initView();
        initAnswerButtons();

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.toolbar_logo);
            actionBar.setTitle(R.string.empty);
        }
    }

    private void readPostalCode() {
        String postalCode = LocationHelper.getInstance().getPostalCode();
        // With no known postal code, the field stays empty.
        if (postalCode != null) {
            postalCodeEditText.setText(postalCode);
        }
    }

    private void initAnswerButtons() {
        Button yesButton = (Button) findViewById(R.id.survey_yes_button);
        Button noButton = (Button) findViewById(R.id.survey_no_button);
        yesButton.setOnClickListener(answerClickListener);
        noButton.setOnClickListener(answerClickListener);
    }

    private View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The answer is set before validation. After a rejected code it stays set on the
            // survey, and the next tap overwrites it.
            switch (v.getId()) {
                case R.id.survey_yes_button:
                    survey.setAnswer(true);
                    break;
                case R.id.survey_no_button:
                    survey.setAnswer(false);
                    break;
                default:
                    break;
            }
            final String postalCode = getPostalCode();
            // An empty code passes validation and is sent as is, but it is not saved to
            // LocationHelper.
            if (checkPostalCode(postalCode)) {
                if (!TextUtils.isEmpty(postalCode)) {
                    LocationHelper.getInstance().savePostalCode(postalCode);
                }
                service.sendResponse(survey, postalCode);
                finish();
            } else {
                showPostalCodeFormatError();
            }

        }
    };

    private void showPostalCodeFormatError() {
        postalCodeEditText.setError("Nieprawidłowy format kodu pocztowego");
    }

    public boolean checkPostalCode(String postalCode) {
        // Empty is accepted, which makes the code optional. Otherwise the whole text must match
        // POSTAL_CODE_REGEX, so " 00-950" with a leading space fails.
        if (TextUtils.isEmpty(postalCode) || postalCode.matches(POSTAL_CODE_REGEX)) {
            return true;
        }
        return false;
    }

    @NonNull
    private String getPostalCode() {
        return postalCodeEditText.getText().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves exactly like the back key.
                super.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private void initView() {
        ImageView thumbnailImageView = (ImageView) findViewById(R.id.survey_thumbnail);

        String thumbnailUrl = getIntent().getStringExtra(THUMBNAIL_URL);
        Logger.debug(thumbnailUrl);
        // The thumbnail path is resolved against the leaflet page image base URL in RestMetaData,
        // which StartingActivity may have replaced from preferences or the server.
        Utils.loadImageFromUrlInto(RestMetaData.REST_IMAGES_PAGE_URL, thumbnailUrl, thumbnailImageView);

        TextView questionView = (TextView) findViewById(R.id.question);
        questionView.setText(survey.getQuestion());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
