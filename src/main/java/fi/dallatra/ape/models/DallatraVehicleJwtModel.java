package fi.dallatra.ape.models;

import android.util.Log;

import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;

import fi.dallatra.ape.AppGlobals;

/**
 * The vehicle's token for the REST API. MainActivity fetches it after the login and stores it in
 * the "comm" preferences under "jwt"; the REST callers send getJwt().toString() as api_key.
 */
public class DallatraVehicleJwtModel {
    private static final String TAG = "VehicleJwt";

    private final JWT jwt;

    private DallatraVehicleJwtModel(JWT jwt) {
        this.jwt = jwt;
    }

    /**
     * The stored token, or null when there is none (not fetched yet, removed at logout) or when
     * it cannot be decoded.
     */
    public static DallatraVehicleJwtModel getJwtTokenVariables() {
        if (AppGlobals.commPrefs == null)
            return null;
        String token = AppGlobals.commPrefs.getString("jwt", null);
        if (token == null || token.isEmpty())
            return null;
        try {
            return new DallatraVehicleJwtModel(new JWT(token));
        } catch (DecodeException e) {
            Log.e(TAG, "Stored jwt cannot be decoded: " + e.getMessage());
            return null;
        }
    }

    public JWT getJwt() {
        return jwt;
    }
}
