package fi.dallatra.ape;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Dialog for registering the car: the registration number and the car's PIN code. OK passes both
 * to the listener (LoginActivity then sends ACAR); Cancel only closes the dialog.
 */
public class CarRegPinFragment extends DialogFragment {

    private static final String ARG_REG = "regNum";
    private static final String ARG_PIN = "pinCode";

    private OnFragmentInteractionListener listener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String regNum, String pinCode);
    }

    /**
     * @param regNum registration number shown in the field at first
     * @param pinCode PIN shown in the field at first
     */
    public static CarRegPinFragment newInstance(String regNum, String pinCode) {
        CarRegPinFragment fragment = new CarRegPinFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REG, regNum);
        args.putString(ARG_PIN, pinCode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_car_reg_pin, null);
        final EditText regField = (EditText) v.findViewById(R.id.carregpin_reg);
        final EditText pinField = (EditText) v.findViewById(R.id.carregpin_pin);
        if (savedInstanceState == null) {
            regField.setText(getArguments().getString(ARG_REG, ""));
            pinField.setText(getArguments().getString(ARG_PIN, ""));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.carregpin_title)
                .setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onFragmentInteraction(regField.getText().toString().trim(),
                                    pinField.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
