/*
 * Sends driver-shift requests through a generated DriverShiftApi client. Each public method builds
 * its own client, sets the base path and adds the JWT from
 * DallatraVehicleJwtModel.getJwtTokenVariables() as the api_key header. It then starts one call
 * whose success and error results go to the caller's callback. Exceptions thrown while the request
 * is being built are caught and also passed to the callback's onError(Exception).
 */
package fi.dallatra.ape;

import android.util.Log;

import com.android.volley.VolleyError;

import fi.dallatra.ape.comm.ApeComm;
import fi.dallatra.ape.models.DallatraVehicleJwtModel;

import java.util.Objects;

import org.openapitools.client.api.DriverShiftApi;
import org.openapitools.client.model.Checklist;
import org.openapitools.client.model.DriverShiftTravelCollection;

public class ShiftApiService {

    public void postTravel(PostTravelCallBack callback, DallatraVehicleJwtModel dallatraVehicleJwtModel, int driverShiftId) {

        try {

            dallatraVehicleJwtModel = DallatraVehicleJwtModel.getJwtTokenVariables();
            final DriverShiftApi apiInstance = new DriverShiftApi();
            apiInstance.setBasePath("https://taxiserver.example");
            // Objects.requireNonNull throws NullPointerException when no token model is available,
            // and the catch below reports that through onError rather than letting it escape.
            apiInstance.addHeader("api_key", Objects.requireNonNull(dallatraVehicleJwtModel).getJwt().toString());

            apiInstance.driverShiftIdTravelPost(driverShiftId, callback::onSuccess, callback::onError);
        } catch (Exception e) {
            // The static type here is Exception, so this reaches onError(Exception), not the
            // VolleyError overload.
            callback.onError(e);
        }
    }

    interface GetCheckListCallback {
        void onSuccess(Checklist response);

        void onError(Exception e);
    }

    public void getChecklist(GetCheckListCallback callback, DallatraVehicleJwtModel dallatraVehicleJwtModel, String checkListTypeId) {


        try {

            dallatraVehicleJwtModel = DallatraVehicleJwtModel.getJwtTokenVariables();
            final DriverShiftApi apiInstance = new DriverShiftApi();
            apiInstance.setBasePath("https://taxiserver.example");
            apiInstance.addHeader("api_key", Objects.requireNonNull(dallatraVehicleJwtModel).getJwt().toString());
            apiInstance.driverShiftChecklistGet(checkListTypeId, callback::onSuccess, callback::onError);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    interface PostCheckListCallback {
        void onSuccess(Checklist response);

        void onError(Exception e);
    }

    public void postChecklist(PostCheckListCallback callback, Checklist checklist) {

        try {

            ApeComm.SessionInfo sessionInfo = AppGlobals.Comm.get("apecomm0").getSessionInfo();

            // If the session has no driverShiftSession, this toString call throws
            // NullPointerException, which the catch reports through onError before any request is
            // made.
            Log.wtf("Session", sessionInfo.driverShiftSession.toString());


            DallatraVehicleJwtModel dallatraVehicleJwtModel = DallatraVehicleJwtModel.getJwtTokenVariables();
            final DriverShiftApi apiInstance = new DriverShiftApi();
            apiInstance.setBasePath("https://taxiserver.example");
            apiInstance.addHeader("api_key", Objects.requireNonNull(dallatraVehicleJwtModel).getJwt().toString());

            // The caller's checklist itself is changed to carry the current shift id before
            // sending.
            checklist.setDriverShiftId(sessionInfo.driverShiftSession.getId());
            apiInstance.driverShiftIdChecklistPost(sessionInfo.driverShiftSession.getId(), checklist, callback::onSuccess, callback::onError);
        } catch (Exception e) {
            callback.onError(e);
        }
    }


    /**
     * The VolleyError and Exception overloads are separate methods, so an implementation must
     * handle both; the catch in postTravel always uses the Exception one.
     */
    public interface PostTravelCallBack {
        public void onSuccess(DriverShiftTravelCollection result);

        public void onError(VolleyError e);

        public void onError(java.lang.Exception e);
    }

}
