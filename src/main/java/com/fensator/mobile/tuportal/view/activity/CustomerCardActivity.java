/*
 * Shows one stored customer card or adds a new one for a retailer, with the mode chosen in
 * onCreate from the intent extras. In view mode it raises the window's brightness, shows the logo,
 * number and a barcode bitmap from CustomerCardsService, and deletes the card after a yes/no
 * dialog. In add mode it shows edit fields and can start a ZXing scan. onActivityResult copies the
 * scan into the number field and barcodeFormat, which the save click then reads. Save and delete
 * both set RESULT_OK before finish, so the caller can tell the card list changed.
 */
package com.fensator.mobile.tuportal.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.CustomerCard;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.database.CustomerCardsTable;
import com.fensator.mobile.tuportal.services.CustomerCardsService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnoza.androidlogger.Logger;

public class CustomerCardActivity extends AppCompatActivity {
    /**
     * Format name of the last successful scan. It is null until a scan succeeds and is reset to
     * null when a new scan starts, so a cancelled scan leaves it null.
     */
    private String barcodeFormat = null;
    /**
     * nameView and numberView are assigned only in setupAddCard and stay null in view mode.
     * onActivityResult writes to numberView, so scans must be started only from add mode.
     */
    private EditText nameView;
    private EditText numberView;

    /**
     * A Retailers object under EXTRA_RETAILER selects add mode; otherwise a CustomerCard is read
     * from EXTRA_CARD.
     */
    public static final String EXTRA_CARD = "card_object";
    public static final String EXTRA_RETAILER = "retailer_object";
    public static final int CODE_REFRESH = 6;

    /**
     * Created in onCreate before either setup method runs, because both use it.
     */
    CustomerCardsService customerCardsService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_card);

        customerCardsService = new CustomerCardsService(this);
        initToolbar();
        setupViews();

        // instanceof is also false when the extra is missing, so any intent without a Retailers
        // goes to view mode, which needs a non-null CustomerCard under EXTRA_CARD.
        if (getIntent().getSerializableExtra(EXTRA_RETAILER) instanceof Retailers) {
            Retailers retailer = (Retailers) getIntent().getSerializableExtra(EXTRA_RETAILER);
            setupAddCard(retailer);
        } else {
            CustomerCard card = (CustomerCard) getIntent().getSerializableExtra(EXTRA_CARD);
            setupOpenCard(card);
        }
    }

    private void initToolbar()
    {
        // Assumes the activity's theme supplies an action bar; getSupportActionBar returns null
        // otherwise.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.toolbar_logo);
        actionBar.setTitle(R.string.empty);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        // The up arrow acts like back, so the caller receives no RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            toReturn = true;
        } else {
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * View mode: fills the screen from the stored card and wires the delete button.
     */
    private void setupOpenCard(final CustomerCard card) {
        // The brightness override belongs to this window's attributes, so it lasts only while this
        // activity is shown.
        maxBrightness();
        ImageView retailerLogo = (ImageView) findViewById(R.id.retailer_logo);
        // Uses the path stored on the card at save time, not the network URL that add mode loads.
        ImageLoader.getInstance().displayImage(card.retailerLogoPath, retailerLogo);

        findViewById(R.id.barcode_number).setVisibility(View.VISIBLE);
        findViewById(R.id.barcode_number_label).setVisibility(View.VISIBLE);
        findViewById(R.id.barcode_placeholder).setVisibility(View.VISIBLE);

        findViewById(R.id.delete_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CustomerCardActivity.this)
                        .setTitle(R.string.delete_card_confirmation)
                        .setNegativeButton("Nie", null)
                        .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // RESULT_OK is set before finish so the caller sees the deletion.
                                // The retailer's icon is removed by retailer id before the card
                                // itself is deleted.
                                setResult(RESULT_OK);
                                customerCardsService.deleteRetailersIcon(card.retailerId);
                                customerCardsService.delete(card);
                                dialog.dismiss();
                                Toast.makeText(CustomerCardActivity.this, R.string.deleted_card, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }).show();
            }
        });

        TextView barcodeNumber = (TextView) findViewById(R.id.barcode_number);
        barcodeNumber.setText(card.cardNumer);

        ImageView barcode = (ImageView)findViewById(R.id.barcode_placeholder);
        barcode.setVisibility(View.VISIBLE);

        // Both the number and the stored format feed the encoder. A null bitmap leaves the
        // placeholder without a barcode image.
        Bitmap bitmap = customerCardsService.createBarcode(card.cardNumer, card.barcodeFormat);
        if(bitmap != null)
            barcode.setImageBitmap(bitmap);

    }

    private void maxBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
    }

    /**
     * Add mode: shows the edit fields and hides delete, since nothing is stored yet.
     */
    private void setupAddCard(final Retailers retailer) {
        findViewById(R.id.barcode_edit_container).setVisibility(View.VISIBLE);

        ImageView retailerLogo = (ImageView) findViewById(R.id.retailer_logo);
        // The icon URL is the REST images base URL with the retailer's icon path appended.
        ImageLoader.getInstance().displayImage(RestMetaData.REST_IMAGES_NETWORK_URL + retailer.getIconPath(), retailerLogo);

        findViewById(R.id.delete_card).setVisibility(View.GONE);

        numberView = (EditText) findViewById(R.id.customer_card_number);
        nameView = (EditText) findViewById(R.id.customer_card_name);

        findViewById(R.id.make_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeFormat = null;
                IntentIntegrator integrator = new IntentIntegrator(CustomerCardActivity.this);
                // Restricts scanning to one-dimensional formats with no beep. initiateScan opens
                // the scanner, and its answer arrives in onActivityResult.
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setPrompt("Skanuj kod");
                integrator.setBeepEnabled(false);
                integrator.initiateScan();

            }
        });

        findViewById(R.id.save_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and number are stored as typed, including empty strings.
                CustomerCard customerCard = new CustomerCard();
                customerCard.retailerId = retailer.getServId();
                customerCard.name = nameView.getText().toString();
                customerCard.cardNumer = numberView.getText().toString();
                // The scanned format, or null if no scan succeeded, goes to the service with the
                // card name, and the service resolves the format to store.
                customerCard.barcodeFormat = customerCardsService.obtainBarcodeFormat(customerCard.name, barcodeFormat);
                // The icon is saved first so the local path looked up on the next line refers to a
                // stored file.
                customerCardsService.saveRetailerIcon(customerCard.retailerId, RestMetaData.REST_IMAGES_NETWORK_URL + retailer.getIconPath());
                customerCard.retailerLogoPath = customerCardsService.getRetailerIconPath(customerCard.retailerId);
                // Inserts through CustomerCardsTable directly, unlike delete, which goes through
                // the service.
                CustomerCardsTable.insertCard(CustomerCardActivity.this, customerCard);
                Toast.makeText(CustomerCardActivity.this, "Dodano!", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void setupViews() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for request codes that are not the scanner's, so any
        // other result also lands in the else branch and shows the scan-error toast.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Contents are null when the scan was cancelled; then the field and format stay
            // unchanged and no toast appears.
            if(result.getContents() != null){
                numberView.setText(result.getContents());
                // Stores the ZXing format name, such as "EAN_13", for the save click to use.
                barcodeFormat = result.getFormatName();
                Logger.info(barcodeFormat);
                Toast.makeText(this, "Odczytano!", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, R.string.barcode_scan_error, Toast.LENGTH_LONG).show();
        }
    }
}
