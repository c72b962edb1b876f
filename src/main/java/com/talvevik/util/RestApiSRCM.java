package com.talvevik.util;

import com.talvevik.model.PlaceCodeModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Interface is used code for Api call to get geoCode for specified places
 * from server.
 */

public interface RestApiSRCM {
    // post method to get geocode for places
    @POST("/api/cities/geosearch/")
    Call<PlaceCodeModel> getGeoCodes(
            @Body GPlaceModel p_gplaceddata);
}
