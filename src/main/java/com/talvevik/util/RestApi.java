/*
 * Retrofit interface describing the server's HTTP endpoints, grouped by area. Each method returns
 * a Call that sends nothing until the caller runs execute or enqueue. Paths have no leading slash,
 * so they resolve against the base URL of the Retrofit instance that builds the implementation.
 * @Body objects are converted by that instance's converter, and @Query values are appended to the
 * URL, with a null argument left out.
 */
package com.talvevik.util;

import com.talvevik.database.AbhyasiRegistrationStruct;
import com.talvevik.database.FeedbackStruct;
import com.talvevik.database.SittingRequestInfoStruct;
import com.talvevik.model.AccessTokenModel;
import com.talvevik.model.AuthenticationModel;
import com.talvevik.model.FeedBackModel;
import com.talvevik.model.FinalSittingModel;
import com.talvevik.model.GCMRegnModel;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interface of the GingerBox server api calls.
 */
public interface RestApi {

    // ---------------------------- accounts ----------------------------//

    @POST("api/Account/RegisterUser")
    Call<UserInfoModel> registerUser(@Body UserRegistrationModel p_userData);

    /**
     * The credentials object travels in the request body, not the URL.
     */
    @POST("api/Account/UserAuthentication")
    Call<UserInfoModel> userAuthentication(@Body AuthenticationModel p_authentication);

    @GET("api/Account/ValidateUser")
    Call<ProfileModel> validateUser(@Query("code") String p_accessCode);

    /**
     * Both flags are Strings, so they are sent exactly as the caller writes them, e.g.
     * ?appId=7&isLogin=true.
     */
    @GET("api/Account/UpdateLoginStatus")
    Call<String> updateLoginStatus(@Query("appId") String p_appId, @Query("isLogin") String p_isLogin);

    @POST("api/Account/UpdateAccessToken")
    Call<String> updateAccessToken(@Body AccessTokenModel p_tokenData);

    // ---------------------------- preceptors ----------------------------//

    @GET("api/Preceptor/GetAvailability")
    Call<String> getAvailability(@Query("appId") String p_appId);

    @POST("api/Preceptor/SetPreceptorAvailable")
    Call<String> setPreceptorAvailable(@Body PrefectAvailableModel p_prefectAvailable);

    @GET("api/Preceptor/GetNoOfPrefect")
    Call<String> getNoOfPrefect(@Query("appId") String p_appId);

    /**
     * Unlike the neighbouring calls that return String, this response is converted into a
     * RequestCounts object.
     */
    @GET("api/Preceptor/GetNoOfRequests")
    Call<RequestCounts> getNoOfRequests(@Query("appId") String p_appId);

    @GET("api/Preceptor/CheckSittingsAvailable")
    Call<String> checkSittingsAvailable(@Query("appId") String p_appId);

    @POST("api/Preceptor/PreceptorRequest")
    Call<List<SittingRequestInfoStruct>> preceptorRequest(@Body PreceptorRequest p_preceptorRequest);

    /**
     * The response body is converted into a list of integers.
     */
    @POST("api/Preceptor/PreceptorResponce")
    Call<List<Integer>> preceptorResponce(@Body PrefectResponceModel p_responce);

    /**
     * This uses POST, so the slot times go in the request body rather than the query string.
     */
    @POST("api/Preceptor/GetPreceptorData")
    Call<String> getPreceptorData(@Body SittingTimeModel p_sittingSlots);

    /**
     * getPreceptorInfo, getImagePath and getSeekerInfo all return AbhyasiRegistrationStruct; the
     * first two are keyed by requestId, the last by appId.
     */
    @GET("api/Preceptor/GetPreceptorInfo")
    Call<AbhyasiRegistrationStruct> getPreceptorInfo(@Query("requestId") String p_requestId);

    // ---------------------------- sittings ----------------------------//

    @POST("api/Sitting/RequestForSitting")
    Call<String> requestForSitting(@Body RequestSittingModel p_requestData);

    /**
     * The whole list is sent as one request body, not as one request per item.
     */
    @POST("api/Sitting/UpdateFinalSitting")
    Call<String> updateFinalSitting(@Body List<FinalSittingModel> p_arySeeker);

    /**
     * Query parameters are appended in the order declared, e.g. ?appId=7&isStarted=true.
     */
    @GET("api/Sitting/CheckRequestStatus")
    Call<String> checkRequestStatus(@Query("appId") String p_appId, @Query("isStarted") String p_isStarted);

    @GET("api/Sitting/GetImagePath")
    Call<AbhyasiRegistrationStruct> getImagePath(@Query("requestId") String p_requestId);

    // ---------------------------- seekers ----------------------------//

    @GET("api/Seeker/CheckSeekerStatus")
    Call<UserStatus> checkSeekerStatus(@Query("appId") String p_appId);

    /**
     * SeekerSittingTime is not imported, so it resolves to the class of that name in
     * com.talvevik.util.
     */
    @GET("api/Seeker/SeekerPastSittingsByAppId")
    Call<ArrayList<SeekerSittingTime>> SeekerPastSittingsByAppId(@Query("appId") String p_appId);

    @GET("api/Seeker/GetSittingCountAfterFinal")
    Call<String> getSittingCountAfterFinal(@Query("appId") String p_appId);

    @GET("api/Seeker/GetSeekerInfo")
    Call<AbhyasiRegistrationStruct> getSeekerInfo(@Query("appId") String p_appId);

    // ---------------------------- feedback ----------------------------//

    @POST("api/Feedback/SendFeedback")
    Call<String> sendFeedback(@Body FeedBackModel p_feedback);

    @GET("api/Feedback/GetFeedbackHstry")
    Call<ArrayList<FeedbackStruct>> GetFeedbackHstry(@Query("feedbackId") String p_feedbackId,
                                                     @Query("historyId") String p_historyId,
                                                     @Query("isFromPerceptor") String p_isFromPerceptor);

    @GET("api/Feedback/GetFeedbacks")
    Call<ArrayList<FeedbackStruct>> getFeedbacks(@Query("appId") String p_appId,
                                                 @Query("feedbackId") String p_feedbackId);

    @GET("api/Feedback/GetFeedbackByAbhyashi")
    Call<ArrayList<FeedbackStruct>> GetFeedbackByAbhyashi(@Query("appId") String p_appId);

    // ---------------------------- profile ----------------------------//

    @GET("api/Profile/GetProfileInfo")
    Call<ProfileModel> getProfileInfoFromServer(@Query("appId") String p_appId);

    /**
     * The same ProfileModel type is sent as the body and read back as the response, as in
     * createAspirant.
     */
    @POST("api/Profile/UpdateProfile")
    Call<ProfileModel> updateProfile(@Body ProfileModel p_profileData);

    @POST("api/Profile/CreateAspirant")
    Call<ProfileModel> createAspirant(@Body ProfileModel p_profileData);

    // ---------------------------- messages ----------------------------//

    @POST("api/Message/SendGCMRegnId")
    Call<String> sendGCMRegnId(@Body GCMRegnModel p_gcmData);

    @GET("api/Message/GetPendingSMS")
    Call<String> getPendingSMS(@Query("appId") String p_appId);

    /**
     * This is a GET, so the message id travels in the URL rather than in a body.
     */
    @GET("api/Message/SendGCMAck")
    Call<String> sendGCMAck(@Query("messageId") String p_messageId);

    // ---------------------------- donation ----------------------------//

    @GET("api/Donation/SendDonationInfo")
    Call<String> sendDonationInfo(@Query("appId") String p_appId, @Query("type") String p_type);
}
