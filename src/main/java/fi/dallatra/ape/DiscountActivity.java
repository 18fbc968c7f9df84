/*
 * Lets the user discount a total passed in by the caller, either as a percent or as a euro amount,
 * and hands the result back as an activity result. Each edit of the amount runs changeSum, which
 * shows the discounted sum and calls checkDiscountPercent to reveal a required explanation field
 * once the discount exceeds 20 percent. The unitPercent and infoNeeded fields carry that state
 * into okClicked, which validates the input and returns RESULT_OK with the discount, or
 * RESULT_CANCELED when the discount is not positive.
 */
package fi.dallatra.ape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fi.dallatra.ape.util.ApeUtil;

import java.math.BigDecimal;

public class DiscountActivity extends Activity {

	private EditText discountAmount;
    private TextView discountSum;
	private TextView totalSumText;
	private Button unitButton, okButton;
	/**
	 * True while the entered amount is a percent, false while it is euros; toggled by changeUnit.
	 */
	private boolean unitPercent = true;
    private float totalSum;
    private TextView discountInfoLabel;
    private EditText discountInfo;
    /**
     * Set by checkDiscountPercent and changeSum; when true, okClicked refuses to finish until the
     * explanation has at least 10 non-blank characters.
     */
    private boolean infoNeeded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ApeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_discount);

		discountAmount = (EditText) findViewById(R.id.discountAmount);
        discountSum = (TextView) findViewById(R.id.discountSum);
		// The caller supplies the undiscounted total as the "totalSum" float extra; without it the
		// total is 0.
		totalSum = this.getIntent().getFloatExtra("totalSum", 0);
        totalSumText = (TextView) findViewById(R.id.discountTotalSum);
        totalSumText.setText(String.format("%.2f", totalSum) + " €");
        discountSum.setText(String.format("%.2f", totalSum) + " €");
		unitButton = (Button) findViewById(R.id.discountUnitButton);
		okButton = (Button) findViewById(R.id.discountOkButton);
        discountInfoLabel = (TextView) findViewById(R.id.discountInfoLabel);
        discountInfo = (EditText) findViewById(R.id.discountInfo);

        discountAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes on every keystroke, so the shown sum and the explanation field's
                // visibility always follow the current text.
                changeSum();
            }
        });
	}
    /**
     * Flips between percent and euros and recomputes with the same entered number, so 10 becomes
     * 10 € instead of 10 %.
     */
    public void changeUnit(View v){
        if(unitPercent) {
            unitPercent = false;
            unitButton.setText("€");
        }
        else{
            unitPercent = true;
            unitButton.setText("%");
        }
        changeSum();
        try {
            if(discountAmount.length() > 0)
                checkDiscountPercent();
        }
        catch(NumberFormatException e){
            // Text that does not parse as a number leaves the explanation fields as they are.
        }
    }

    /**
     * Any parse failure, such as a lone "." or "-", is caught below and leaves the previous sum on
     * screen.
     */
    private void changeSum(){
        try {

            if (discountAmount.length() > 0) {
                float discount = Float.valueOf(String.valueOf(discountAmount.getText()));
                // In percent mode this turns the discount into the share that remains: an entry of
                // 10 gives 90.
                discount = 100 - discount;
                if (unitPercent) {
                    // For example, a total of 50 with 10 % gives 0.9 * 50 = 45, shown as 45.00 €;
                    // entries above 100 go negative and show 0.
                    discount = (discount / 100) * totalSum;
                    float newSum;
                    if (discount < 0)
                        newSum = 0;
                    else {
                        BigDecimal bigDecimal = new BigDecimal(Float.toString(discount));
                        bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                        newSum = bigDecimal.floatValue();
                    }
                    discountSum.setText(String.format("%.2f", newSum) + " €");
                } else {
                    // For example, a total of 50 with 60 € entered gives -10, which is clamped to
                    // 0.
                    float newSum = totalSum - Float.valueOf(String.valueOf(discountAmount.getText()));

                    if (newSum < 0)
                        newSum = 0;
                    discountSum.setText(String.format("%.2f", newSum) + " €");

                }
                checkDiscountPercent();
            }
            else {
                // An empty field means no discount, so the explanation is hidden, no longer
                // required, and the full total is shown again.
                discountInfoLabel.setVisibility(View.INVISIBLE);
                discountInfo.setVisibility(View.INVISIBLE);
                infoNeeded = false;
                discountSum.setText(String.format("%.2f", totalSum) + " €");
            }
        }
        catch(Exception e){
            Log.d("testi", e.getMessage());
        }
    }


	public void okClicked(View v) {
        float discount;
        // Text that does not parse counts as a zero discount, which leads to RESULT_CANCELED
        // below.
        try{discount = Float.valueOf(String.valueOf(discountAmount.getText()));}
        catch(Exception e){discount = 0;}
        if(unitPercent){
            // A percent above 100, or a euro amount above the total, shows a toast and keeps the
            // activity open.
            if(discount>100){
                Toast.makeText(this, "Alennus ei voi olla yli 100%", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else{
            if(discount>totalSum){
                Toast.makeText(this, "Alennus ei voi olla yli 100%", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if(infoNeeded && discountInfo.getText().toString().trim().length() < 10){
            Toast.makeText(this, R.string.discount_info_needed, Toast.LENGTH_SHORT).show();
        }
        else{
        Intent data = new Intent();
        // The caller gets the raw amount plus unitPercent, so it must apply the discount the same
        // way this screen does.
        if(discount>0){
            data.putExtra("discount", discount);
            data.putExtra("unitPercent", unitPercent);
            data.putExtra("brief", discountInfo.getText().toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        else{
            setResult(Activity.RESULT_CANCELED, data);
            finish();
        }
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_discount, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored, so the screen can only be left through the OK or cancel handlers.
		return;
	}

    /**
     * Throws NumberFormatException if the text does not parse; changeUnit catches that, and
     * changeSum catches it through its general handler.
     */
    public void checkDiscountPercent(){
        if(unitPercent){
            if((Float.valueOf(String.valueOf(discountAmount.getText())))>20){
                discountInfoLabel.setVisibility(View.VISIBLE);
                discountInfo.setVisibility(View.VISIBLE);
                infoNeeded = true;
            }

            else
            {
                discountInfoLabel.setVisibility(View.INVISIBLE);
                discountInfo.setVisibility(View.INVISIBLE);
                infoNeeded = false;
            }
        }
        else{
            // In euro mode the amount is turned into a percent of the total first: 15 € off 50 €
            // is 30 %, which requires the explanation.
            if((Float.valueOf(String.valueOf(discountAmount.getText())) / totalSum) * 100 > 20){
                discountInfoLabel.setVisibility(View.VISIBLE);
                discountInfo.setVisibility(View.VISIBLE);
                infoNeeded = true;
            }
            else
            {
                discountInfoLabel.setVisibility(View.INVISIBLE);
                discountInfo.setVisibility(View.INVISIBLE);
                infoNeeded = false;
            }
        }
    }

    public void cancel(View v){
        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }
}
