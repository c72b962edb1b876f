package com.talvevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.talvevik.activity.App;
import com.talvevik.activity.Login;
import com.talvevik.database.AbhyasiRegistrationStruct;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.database.SittingRequestInfoStruct;
import com.talvevik.model.AccessTokenModel;
import com.talvevik.model.AuthenticationModel;
import com.talvevik.model.FeedBackModel;
import com.talvevik.model.FinalSittingModel;
import com.talvevik.model.GCMRegnModel;
import com.talvevik.model.PlaceCodeModel;
import com.talvevik.model.PreceptorRequest;
import com.talvevik.model.PrefectAvailableModel;
import com.talvevik.model.PrefectResponceModel;
import com.talvevik.model.ProfileModel;
import com.talvevik.model.RequestCounts;
import com.talvevik.model.RequestSittingModel;
import com.talvevik.model.SittingTimeModel;
import com.talvevik.model.UserInfoModel;
import com.talvevik.model.UserRegistrationModel;
import com.talvevik.model.UserStatus;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Wraps the calls to the GingerBox and SRCM servers. Every method blocks the calling thread until
 * the server answers, so it must be called off the main thread. I/O failures are caught and turned
 * into a null or default result instead of being thrown.
 */
public class RestApiCall {

    // Setting constant tag for Log , This is use to show log in logcat
    private static final String TAG = RestApiCall.class.getSimpleName();

    // Sharedpref file name
    public static final String PREFS_NAME = "MyPrefsFile";

    // Create object of SharedPreferences.
    public static SharedPreferences settings;

    // Create object for SharedPreferences.Editor for editing purposes.
    public static SharedPreferences.Editor editor;

    /**
     * [CON]
     *
     * Constructor method for basic setting: to  get value store in sharedPreference,
     * and application id for requesting server
     *
     * @param ctx - Activity Context
     */
    @SuppressWarnings("static-access")
    public RestApiCall(Context ctx) {
        // settings is static, so each new instance overwrites it and all instances share the
        // preferences of the last context passed in.
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The current Constant.URL_HEADER is the fallback, so a missing key keeps the header
        // already in memory. This must run before RT or postUrlConnection builds a URL from it.
        Constant.URL_HEADER = settings.getString("URL_HEADER", Constant.URL_HEADER);
        // When the key is absent this resets Login.iStudId to "", overwriting any value set
        // earlier in the session.
        Login.iStudId = settings.getString("iStudId", "");
    }


    /**
     * Retrofit's execute() is synchronous. body() is null for a non-2xx status, so a null result
     * means either a failed call or an error status. Catching Exception also absorbs runtime
     * errors such as a body that fails to convert.
     */
    public UserInfoModel userRegistration(App p_app, UserRegistrationModel seekerDetails) {
        RestApi apiService = p_app.createRestAdaptorForGingerbox();
        UserInfoModel stResult = null;
        try {

            retrofit2.Response<UserInfoModel> response = apiService.registerUser(seekerDetails).execute();
            stResult = response.body();

        } catch (Exception e) {
            DeBug.ShowLog("downloadDocuments", "" + e.getMessage());
            e.printStackTrace();
        }
        return stResult;
    }

    /**
     * [METH]
     * <p/>
     * Getting availability information from GingerBox server.
     *
     * @param p_app - Application context
     * @param p_id  - id to query availability for
     * @return - server response
     */
    public String getAvailabilityInfo(App p_app, String p_id) {
        RestApi call = p_app.createRestAdaptorForGingerbox();
        String finalResult = null;
        try {
            // Only IOException is caught here, so runtime exceptions from the call reach the
            // caller. A non-2xx status gives null, the same as an I/O failure.
            finalResult = call.getAvailability(p_id).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finalResult;
    }


    /**
     * [METH]
     * <p/>
     * Api call to get preceptor info from GingerBox server
     *
     * @param p_requestId - unique id to identify the request
     * @return - image path of the preceptor
     */
    public String getPrefectInfo(App p_app, String p_requestId) {

        String imagePath = null;
        // new call object
        RestApi call = p_app.createRestAdaptorForGingerbox();

        try {

            AbhyasiRegistrationStruct mAbhyasiRegistrationStruct = null;
            mAbhyasiRegistrationStruct = call.getPreceptorInfo(p_requestId).execute().body();
            // body() is null for an error status, and in that case the method returns a null image
            // path.
            if (mAbhyasiRegistrationStruct != null) {
                imagePath = mAbhyasiRegistrationStruct.getImagePath();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * [METH]
     * <p/>
     * This method is used to validate user with access code.
     *
     * @param p_app        - Application Context
     * @param p_accessCode - Access Code provided by user.
     * @return - Object of ProfileModel
     */
    public ProfileModel validateUser(App p_app, String p_accessCode) {
        ProfileModel userInfo = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            userInfo = call.validateUser(p_accessCode).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return userInfo;
    }


    public ArrayList<FeedbackStruct> getFeedbacks(App app, String aapID, String feedbackID) {
        RestApi apiService = app.createRestAdaptorForGingerbox();
        ArrayList<FeedbackStruct> listFeedbackStruct = null;
        try {
            listFeedbackStruct = apiService.getFeedbacks(aapID, feedbackID).execute().body();

        } catch (Exception e) {
            DeBug.ShowLog("downloadDocuments", "" + e.getMessage());
            e.printStackTrace();
        }
        return listFeedbackStruct;
    }

    public String sendFeedback(App p_app, FeedBackModel p_feed) {
        RestApi call = p_app.createRestAdaptorForGingerbox();
        String stResult = null;
        try {
            stResult = call.sendFeedback(p_feed).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }

    public List<FeedbackStruct> GetFeedbackByAbhyashi(App app, String AbhyashiId) {
        RestApi apiService = app.createRestAdaptorForGingerbox();
        ArrayList<FeedbackStruct> listFeedbackStruct = null;
        try {
            listFeedbackStruct = apiService.GetFeedbackByAbhyashi(AbhyashiId).execute().body();

        } catch (Exception e) {
            DeBug.ShowLog("downloadDocuments", "" + e.getMessage());
            e.printStackTrace();
        }
        return listFeedbackStruct;
    }

    public String checkRequestStatus(App app, String AbhyashiId, String isStarted) {
        RestApi apiService = app.createRestAdaptorForGingerbox();
        String requestStatus = null;
        try {
            requestStatus = apiService.checkRequestStatus(AbhyashiId, isStarted).execute().body();

        } catch (Exception e) {
            DeBug.ShowLog("downloadDocuments", "" + e.getMessage());
            e.printStackTrace();
        }
        return requestStatus;
    }
    public UserStatus checkSeekerStatus(App app, String appId) {
        RestApi apiService = app.createRestAdaptorForGingerbox();
        UserStatus seekerStatus = null;
        try {
            seekerStatus = apiService.checkSeekerStatus(appId).execute().body();

        } catch (Exception e) {
            DeBug.ShowLog("Seeker Status", "" + e.getMessage());
            e.printStackTrace();
        }
        return seekerStatus;
    }

    public List<FeedbackStruct> GetFeedbackHstry(App app, int feedbackID, int feedbackHistoryID, String isFromPerceptor) {
        RestApi apiService = app.createRestAdaptorForGingerbox();
        ArrayList<FeedbackStruct> listFeedbackStruct = null;
        try {
            // The ints are sent as decimal strings, so 7 becomes "7".
            listFeedbackStruct = apiService.GetFeedbackHstry(feedbackID + "", feedbackHistoryID + "", isFromPerceptor).execute().body();

        } catch (Exception e) {
            DeBug.ShowLog("downloadDocuments", "" + e.getMessage());
            e.printStackTrace();
        }
        return listFeedbackStruct;
    }

    /**
     * [METH]
     * <p/>
     * This method is used for user authentication.
     *
     * @param p_app            - Application Context
     * @param p_authentication - AuthenticationModel object
     * @return -  UserInfoModel result
     */
    public UserInfoModel loginToGingerbox(App p_app, AuthenticationModel p_authentication) {
        RestApi call = p_app.createRestAdaptorForGingerbox();
        UserInfoModel stResult = null;
        try {
            stResult = call.userAuthentication(p_authentication).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }

    /**
     * [METH]
     * <p/>
     * This method is used to update login status.
     *
     * @param p_app   - application context to request server
     * @param p_appId - application ID of user
     * @param isLogin - login status to send
     * @return - server response
     */
    public String updateLoginStatus(App p_app, String p_appId, String isLogin) {
        RestApi call = p_app.createRestAdaptorForGingerbox();
        String stResult = null;
        try {
            stResult = call.updateLoginStatus(p_appId, isLogin).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }

    /**
     * [METH]
     * <p/>
     * This method is used to send the GCM registration id to the server.
     *
     * @param p_app     - Application Context
     * @param p_gcmData - GCMRegnModel object.
     * @return -  server response
     */
    public String sendGCMRegId(App p_app, GCMRegnModel p_gcmData) {
        String stResult = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            stResult = call.sendGCMRegnId(p_gcmData).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }

    /**
     * [METH]
     * <p/>
     * This method is used to get pending sms.
     *
     * @param p_app   - Application Context
     * @param p_appId - application ID of user
     * @return - server response
     */
    public String getPendingSmS(App p_app, String p_appId) {
        String stResult = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            stResult = call.getPendingSMS(p_appId).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }

    /**
     * [METH]
     * <p/>
     * This method used to send acknowledgement for pending sms.
     *
     * @param p_app  - Application Context
     * @param p_msgId - message ID
     * @return - server response
     */
    public String sendACKGCM(App p_app, String p_msgId) {
        String stResult = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            stResult = call.sendGCMAck(p_msgId).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }

    /**
     * [METH]
     * <p/>
     * This method is used to get preceptor data for the given sitting slots.
     *
     * @param p_app          - Application Context
     * @param p_sittingSlots - sitting slots
     * @return - server response
     */
    public String preceptorData(App p_app, SittingTimeModel p_sittingSlots) {
        String stResult = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            stResult = call.getPreceptorData(p_sittingSlots).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }


    /**
     * [METH]
     * <p/>
     * This method is used to request a sitting.
     *
     * @param p_app         - Application Context
     * @param p_abhyasiData - sitting request data
     * @return - server response
     */
    public String requestForSitting(App p_app, RequestSittingModel p_abhyasiData) {
        RestApi call = p_app.createRestAdaptorForGingerbox();
        String stResult = null;

        try {
            stResult = call.requestForSitting(p_abhyasiData).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }


    /**
     * [METH]
     * <p/>
     * This method is used to get the sitting requests for a preceptor.
     *
     * @param p_app             - Application Context
     * @param mPreceptorRequest - preceptor request data
     * @return - list of sitting requests
     */
    public List<SittingRequestInfoStruct> preceptorRequest(App p_app, PreceptorRequest mPreceptorRequest) {
        RestApi call = p_app.createRestAdaptorForGingerbox();
        List<SittingRequestInfoStruct> stResult = null;

        try {
            stResult = call.preceptorRequest(mPreceptorRequest).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }

    /**
     * [METH]
     * <p/>
     * This method is used to set the preceptor availability.
     *
     * @param p_app              - Application Context
     * @param p_prefectAvailable - object of PrefectAvailableModel
     * @return - server response
     */
    public String setPrefectAvailable(App p_app, PrefectAvailableModel p_prefectAvailable) {
        String stResult = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            stResult = call.setPreceptorAvailable(p_prefectAvailable).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return stResult;
    }


    /**
     * [METH]
     * <p/>
     * Api call to send the preceptor response to GingerBox server.
     *
     * @param p_app      - Application Context
     * @param p_responce - object of PrefectResponceModel
     * @return - list of integers returned by server
     */
    public List<Integer> PreceptorResponse(App p_app, PrefectResponceModel p_responce) {
        RestApi call = p_app.createRestAdaptorForGingerbox();
        // The empty list survives only an IOException. A non-2xx response replaces it with null,
        // so callers must handle both an empty list and null.
        List<Integer> result = new ArrayList<>();
        try {
            result = call.preceptorResponce(p_responce).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * [METH]
     * <p/>
     * This method is used to get seeker image
     *
     * @param p_app       - Application Context
     * @param p_requestId - unique ID
     * @return - AbhyasiRegistrationStruct model class
     */
    public AbhyasiRegistrationStruct getImagePath(App p_app, String p_requestId) {
        RestApi call = p_app.createRestAdaptorForGingerbox();

        AbhyasiRegistrationStruct abhRengData;
        abhRengData = null;

        try {
            abhRengData = call.getImagePath(p_requestId).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return abhRengData;
    }


    // ------------------------------------------------------------------------------------------//
    // Adjust server time -------------------------------------------------------------------//
    // ----------------------------------------------------------------------------------------//

    /**
     * [METH]
     * <p>
     * Posts to the ResetDateTime RT endpoint.
     *
     * @param ctx    - Activity context
     * @param msg    - request data
     * @param isSMS  - task to perform
     * @return - server response, or "-1" if empty
     */
    public String RT(Context ctx, JSONObject msg, int isSMS) {

        // isSMS is appended as a decimal query value, so 1 gives "?isSMS=1". The header comes from
        // the constructor's preference load.
        String url = Constant.URL_HEADER + "/api/ResetDateTime/RT?isSMS=" + isSMS;

        // postUrlConnection returns null for a non-200 status or a failure, and "" for a 200 with
        // an empty body. Both cases map to "-1" below.
        String stResult = postUrlConnection(url, msg);
        String finalResult;
        if (!TextUtils.isEmpty(stResult)) {
            // This strips the JSON string quotes: "\"12\"" becomes " 12 " and then "12" after
            // trim. Quotes inside the text also turn into spaces.
            finalResult = stResult.replace('"', ' ');
            finalResult = finalResult.trim();

            DeBug.ShowLog("TAG", finalResult);
        } else {
            finalResult = "-1";
        }
        return finalResult;
    }

    /**
     * Loads the whole file into memory before encoding it, so memory use grows with file size.
     * Returns null if the file cannot be opened.
     */
    public String convertImagetoBASE64(String filePath) {


        // Reading file from file path & converting .

        String encodeFileToBase64Binary = null;
        try {
            InputStream inputStream = null;
            inputStream = new FileInputStream(filePath);

            // read() may fill less than the 8192-byte buffer, which is why only bytesRead bytes
            // are written each time.
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream.close();

            // Base64.DEFAULT wraps output every 76 characters and ends with a newline, so the
            // receiver must accept line breaks. A 100-byte file gives 136 characters plus 2
            // newlines.
            encodeFileToBase64Binary = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);


        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return encodeFileToBase64Binary;
    }


    /**
     * [METH]
     *
     * method used to update profile to server through GingerBox server
     *
     * @return - updated ProfileModel
     */
    public ProfileModel updateProfile(App app, ProfileModel mProfileData) {
        // Catching Exception means conversion errors also end up as a null result.
        RestApi apiService = app.createRestAdaptorForGingerbox();
        ProfileModel mProfileModel = null;
        try {
            mProfileModel = apiService.updateProfile(mProfileData).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mProfileModel;
    }


    /**
     * [METH]
     * <p/>
     * Get response from server through post method.
     *
     * @param p_URL - post method URL
     * @param p_obj - JSON String
     * @return - JSON String received fromserver
     */
    @SuppressWarnings("null")
    public String postUrlConnection(String p_URL, JSONObject p_obj) {

        // p_obj must not be null. Its toString() inside the try throws a NullPointerException,
        // which no catch handles, so it reaches the caller after the finally block runs. The
        // result is null unless the status is 200.
        InputStream is = null;
        OutputStream os = null;
        String output = null;
        HttpURLConnection conn = null;

        // Try block to get the response form server.
        try {
            // Calling URL
            URL url = new URL(p_URL);
            // The fixed streaming length and the bytes written both come from getBytes() with the
            // platform default charset, and they must stay equal or the write fails. The length is
            // a byte count, not a character count: "é" is 1 character but 2 bytes in UTF-8.
            String data = p_obj.toString();

            conn = (HttpURLConnection) url.openConnection();
            // Both limits are 50000 ms, which is 50 s each, so a slow server can hold this thread
            // for well over a minute.
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Set no Of chunk data to send
            conn.setFixedLengthStreamingMode(data.getBytes().length);

            // Api request set to JSON
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            try {
                // A failed connect is only logged here. getOutputStream below connects again if
                // needed, so a real failure surfaces as an IOException caught further down.
                conn.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            os = new BufferedOutputStream(conn.getOutputStream());

            // This must use the same encoding as the length declared above.
            os.write(data.getBytes());

            os.flush();

            // The first getResponseCode() sends the request and reads the status. The second call
            // in the condition returns the cached value.
            conn.getResponseCode();
            // Only exactly 200 is read. Any other status, including 201 or 204, leaves output
            // null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();

                // Decoding uses the platform default charset. readLine() drops line terminators,
                // so a multi-line body comes back joined with no separators.
                BufferedReader br = new BufferedReader(
                        new InputStreamReader((conn.getInputStream())));

                String buf;
                output = "";
                System.out.println("Output from Server .... \n");
                while ((buf = br.readLine()) != null) {
                    output = output + buf;
                }
            }

        } catch (MalformedURLException error) {
            error.printStackTrace();
        } catch (ProtocolException error) {
            error.printStackTrace();
        } catch (IOException error) {
            error.printStackTrace();
        } finally {
            // The streams are closed before disconnect() releases the connection.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        // Logs the full URL, the request JSON and the response, which may be null.
        DeBug.ShowLogD(TAG,
                "URL : " + p_URL + " input " + p_obj.toString() + " \n output : "
                        + output);

        return output;
    }

      /*----------------------------------------------------------*/
     /*--------------------------SRCM Apis calls------------------*/
    /*----------------------------------------------------------*/
    public PlaceCodeModel GeoCodePlaces(App p_app, GPlaceModel p_gPlaces) {

        RestApiSRCM apiService = p_app.createRestAdaptorForSRCM();

        // The new PlaceCodeModel is kept only on an IOException. A non-2xx response replaces it
        // with null.
        PlaceCodeModel stResult = new PlaceCodeModel();
        try {
            stResult = apiService.getGeoCodes(p_gPlaces).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return stResult;

    }

    public String updateSeekerSittings(App p_app, List<FinalSittingModel> ArySeeker) {
        RestApi call = p_app.createRestAdaptorForGingerbox();
        String stResult = null;
        String finalResult = null;
        try {
            stResult = call.updateFinalSitting(ArySeeker).execute().body();

            // Strips quotes the same way as RT, but an empty or failed result gives null here
            // instead of "-1".
            if (!TextUtils.isEmpty(stResult)) {
                finalResult = stResult.replace('"', ' ');
                finalResult = finalResult.trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return finalResult;
    }

    public String postAccessToken(App p_app, AccessTokenModel p_tokenData) {
        RestApi call = p_app.createRestAdaptorForGingerbox();
        String stResult = null;
        String finalResult = null;
        try {
            stResult = call.updateAccessToken(p_tokenData).execute().body();
            // Empty or failed results return null. Otherwise the surrounding quotes are removed
            // and the text is trimmed.
            if (!TextUtils.isEmpty(stResult)) {
                finalResult = stResult.replace('"', ' ');
                finalResult = finalResult.trim();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return finalResult;
    }


    public ArrayList<SeekerSittingTime> getseekerSittingDates(App app, String p_appId) {
        RestApi apiService = app.createRestAdaptorForGingerbox();
        ArrayList<SeekerSittingTime> pastSittings = null;
        try {
            pastSittings = apiService.SeekerPastSittingsByAppId(p_appId).execute().body();

        } catch (Exception e) {
            DeBug.ShowLog("downloadDocuments", "" + e.getMessage());
            e.printStackTrace();
        }
        return pastSittings;
    }

    public ProfileModel registerAbhyasi(App p_app, ProfileModel p_profileData) {
        RestApi apiService = p_app.createRestAdaptorForGingerbox();
        ProfileModel profileData = null;
        try {
            profileData = apiService.createAspirant(p_profileData).execute().body();

        } catch (Exception e) {
            DeBug.ShowLog("CreatAspirant", "" + e.getMessage());
            e.printStackTrace();
        }
        return profileData;
    }


    public AbhyasiRegistrationStruct getSeekerInfo(App app, String p_appId) {
        RestApi apiService = app.createRestAdaptorForGingerbox();
        AbhyasiRegistrationStruct seekerInfo = null;
        try {
            seekerInfo = apiService.getSeekerInfo(p_appId).execute().body();

        } catch (Exception e) {
            DeBug.ShowLog("downloadDocuments", "" + e.getMessage());
            e.printStackTrace();
        }
        return seekerInfo;
    }

    public ProfileModel getProfileInfoFromServer(App app, String p_appId) {
        RestApi apiService = app.createRestAdaptorForGingerbox();
        ProfileModel mProfileModel = null;
        try {
            mProfileModel = apiService.getProfileInfoFromServer(p_appId).execute().body();

        } catch (Exception e) {
            DeBug.ShowLog("downloadDocuments", "" + e.getMessage());
            e.printStackTrace();
        }
        return mProfileModel;
    }

    public String checkSittingsAvailable(App p_app, String appID) {
        String result = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            result = call.checkSittingsAvailable(appID).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getNoOfPrefect(App p_app, String appID) {
        String result = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            result = call.getNoOfPrefect(appID).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public RequestCounts getNoOfRequests(App p_app, String appID) {
        // The default RequestCounts survives only an IOException. A non-2xx response returns null.
        RequestCounts result = new RequestCounts();
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            result = call.getNoOfRequests(appID).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getSittingCountAfterFinal(App p_app, String appId) {
        String result = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            result = call.getSittingCountAfterFinal(appId).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String sendDonationInfo(App p_app, String appID, String type) {
        String result = null;
        RestApi call = p_app.createRestAdaptorForGingerbox();
        try {
            result = call.sendDonationInfo(appID, type).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reads time as a UTC "dd-MMM-yyyy HH:mm" string and renders it in the device's time zone with
     * a 12-hour clock. For example, 14:30 UTC becomes 08:00 PM on the same day on a UTC+5:30
     * device. Unparseable input returns "".
     */
    public static String converInLocalFormate(String time) {
        String date = "";
        try {
            // Locale.US lets English month abbreviations parse whatever the device language is.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
            TimeZone tz = TimeZone.getTimeZone("UTC");
            sdf.setTimeZone(tz);
            Date newDate = sdf.parse(time);
            // This uses the device's default locale and time zone, so the month name and AM/PM
            // marker follow the device language.
            SimpleDateFormat istFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
            date = istFormat.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


}
