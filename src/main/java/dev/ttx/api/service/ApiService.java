/*
 * Declares the app's HTTP API as a Retrofit interface: each method binds one POST endpoint,
 * relative to the base URL the Retrofit instance is built with, to its request fields and a typed
 * response. Calling a method only builds a Call, and nothing is sent until the caller runs execute
 * or enqueue on it; a given Call can run only once. Form-encoded methods send their arguments as a
 * URL-encoded body, and multipart methods send RequestBody parts plus file parts. Responses are
 * decoded into ObjectResponse, ListResponse or the custom list types by whatever converter that
 * Retrofit instance registers.
 */
package dev.ttx.api.service;

import dev.ttx.api.model.customresponse.AssetList;
import dev.ttx.api.model.customresponse.PacJobLineHaulList;
import dev.ttx.api.model.customresponse.PacJobList;
import dev.ttx.api.model.customresponse.PacJobRefuelList;
import dev.ttx.api.model.customresponse.PacJobTripList;
import dev.ttx.api.model.customresponse.ResultUploadPacJobTripSignature;
import dev.ttx.api.model.response.ListResponse;
import dev.ttx.api.model.response.ObjectResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Path strings here carry no leading slash, so Retrofit resolves each one against the base URL's
 * own path; a leading slash would instead replace that path.
 */
public interface ApiService {
    String API_PREFIX_MOBILE = "mobile/";
    /**
     * Each prefix ends in a slash, so a method name appended to it forms its own path segment.
     */
    String API_PREFIX_MOBILE_PACJOB_TRIP = API_PREFIX_MOBILE + "pacjob/trip/";
    String API_PREFIX_MOBILE_TRIP = API_PREFIX_MOBILE + "trip/";
    String API_PREFIX_MOBILE_LINE_HAUL = API_PREFIX_MOBILE + "pacjob/linehaul/";
    String API_PREFIX_MOBILE_REFUEL = API_PREFIX_MOBILE + "pacjob/refuel/";

    // Firebase Token Start
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "firebase/saveToken")
    Call<ObjectResponse> saveFireBaseToken(
            @Field("device_id") String device_id,
            @Field("firebase_token") String firebase_token);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "firebase/deleteToken")
    Call<ObjectResponse> deleteFireBaseToken(@Field("device_id") String device_id);
    // Firebase Token End

    @POST(API_PREFIX_MOBILE + "common/getVehicleStatusList")
    Call<ListResponse> getVehicleStatusList();

    /**
     * A field whose value is null is left out of the form body entirely rather than sent empty, so
     * a null locale sends only username and password.
     */
    @FormUrlEncoded
    @POST("authen/loginTTx")
    Call<ObjectResponse> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("locale") String locale);

    /**
     * Int fields are written with their decimal toString: ref 42 with route 1 gives the body
     * "ref=42&route=1".
     */
    @FormUrlEncoded
    @POST("transport/getViewJob")
    Call<ObjectResponse> getViewJob(
            @Field("ref") int ref,
            @Field("route") int route);

    /**
     * Because encoded is true, form is put into the path without percent-encoding, so "a/b"
     * becomes "transport/jobCard/a/b" rather than "a%2Fb". isIncludePath is a boxed Boolean: null
     * drops the is_include_path field, while true or false sends "true" or "false".
     */
    @FormUrlEncoded
    @POST("transport/jobCard/{form}")
    Call<ObjectResponse> getPacJobDoc(
            @Path(value = "form", encoded = true) String form,
            @Field("ref") int ref,
            @Field("type") String type,
            @Field("is_include_path") Boolean isIncludePath);

    // Map APIs start
    @FormUrlEncoded
    @POST("map/getObjectList")
    Call<ListResponse> getObjectList(
            @Field("now_page") int now_page,
            @Field("filter_name") String filter_name,
            @Field("asset") Integer asset);

    @FormUrlEncoded
    @POST("map/getRealTimeDataMobile")
    Call<ListResponse> getRealTimeData(
            @Field("now_page") int page,
            @Field("filter_name") String filterSearch,
            @Field("asset") Integer assetType,
            @Field("filter_status") String filterVehicleStatus,
            @Field("id_list") String idList);

    /**
     * This method and getLastParkList below post identical fields to the same map/getLastPark
     * path. They differ only in the declared response type, so the caller picks one by the body
     * shape it expects to decode.
     */
    @FormUrlEncoded
    @POST("map/getLastPark")
    Call<ObjectResponse> getLastPark(
            @Field("imei") String imei,
            @Field("parkType") String parkType);

    /**
     * Same request as getLastPark, decoded as a ListResponse instead.
     */
    @FormUrlEncoded
    @POST("map/getLastPark")
    Call<ListResponse> getLastParkList(
            @Field("imei") String imei,
            @Field("parkType") String parkType);

    /**
     * Takes no arguments and is not form-encoded; the body is decoded straight into AssetList
     * rather than a generic wrapper.
     */
    @POST("map/getAssetList")
    Call<AssetList> getAssetList();

    /**
     * imei_list is one string field, so several IMEIs must already be joined into it by the
     * caller.
     */
    @FormUrlEncoded
    @POST("map/getObjectExpireData")
    Call<ListResponse> getVehicleExpireList(@Field("imei_list") String imei_list);

    /**
     * Dates and times go out as four separate strings in whatever format the caller builds.
     * Nothing here checks or orders them, so an end before the start reaches the server unchanged.
     */
    @FormUrlEncoded
    @POST("map/getHistory")
    Call<ObjectResponse> getObjectHistory(
            @Field("imei") String imei,
            @Field("startDate") String startDate,
            @Field("startTime") String startTime,
            @Field("endDate") String endDate,
            @Field("endTime") String endTime);
    // Map APIs end

    @FormUrlEncoded
    @POST("mobile/pacjob/getPacJobList")
    Call<PacJobList> getPacJobList(
            @Field("filter_name") String filter_name,
            @Field("filter_status") String filter_status,
            @Field("receive_date_from") String receive_date_from,
            @Field("receive_date_to") String receive_date_to,
            @Field("shipping_date_from") String shipping_date_from,
            @Field("shipping_date_to") String shipping_date_to,
            @Field("now_page") int now_page);

    @FormUrlEncoded
    @POST("mobile/pacjob/getPacJobDetailById")
    Call<ObjectResponse> getPacJobDetail(@Field("pac_id") int pacId);

    @FormUrlEncoded
    @POST("mobile/object/getLastAddressByIMEI")
    Call<ObjectResponse> getLastAddressByIMEI(@Field("imei") String imei);

    @FormUrlEncoded
    @POST("mobile/pacjob/findPacJobByVendorInv")
    Call<ListResponse> findPacJobByVendorInv(@Field("code") String code);

    @FormUrlEncoded
    @POST("mobile/pacjob/saveAssignDriver")
    Call<ObjectResponse> saveAssignDriver(
            @Field("pac_id") int pacId,
            @Field("object_id") int objectId,
            @Field("object_vendor_type") String objectVendorType);

    /**
     * closePacJobZone sends the zone as pac_zone_id, while updatePacJobZoneLocation and the remark
     * and receiver-name calls send it as zone_id.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/closePacJobZone")
    Call<ObjectResponse> closePacJobZone(
            @Field("pac_id") int pacId,
            @Field("pac_zone_id") int pacZoneId,
            @Field("pac_option_id") int pacOptionId);

    /**
     * Sends the same three ids as closePacJobZone plus the rating; the Java name
     * satisfactionRating goes out as rating.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/savePacJobSatisfactionRating")
    Call<ObjectResponse> savePacJobSatisfactionRating(
            @Field("pac_id") int pacId,
            @Field("pac_zone_id") int pacZoneId,
            @Field("pac_option_id") int pacOptionId,
            @Field("rating") int satisfactionRating);

    /**
     * The double radius is written with its toString, so 1.5 goes out as "1.5" and 2 as "2.0".
     * latlng is a single pre-formatted string.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "poi/findNearRestPoiByPos")
    Call<ListResponse> findNearRestPoiByPos(
            @Field("radius") double radius,
            @Field("latlng") String latlng);

    /**
     * The boolean isReturnSender is sent as the text "true" or "false".
     */
    @FormUrlEncoded
    @POST("mobile/pacjob/addPacJobReJectRemarkValue")
    Call<ObjectResponse> addPacJobReJectRemarkValue(
            @Field("pac_id") int pacId,
            @Field("reject_id") int rejectId,
            @Field("reject_remark") String rejectRemark,
            @Field("is_return_sender") boolean isReturnSender);

    @FormUrlEncoded
    @POST("mobile/pacjob/updatePacJobZoneLocation")
    Call<ObjectResponse> updatePacJobZoneLocation(
            @Field("pac_id") int pacId,
            @Field("zone_id") int pacZoneId,
            @Field("latlng") String latlng);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/updatePacJobReceiverName")
    Call<ObjectResponse> updatePacJobReceiverName(@Field("pac_id") int pacId, @Field("zone_id") int zoneId, @Field("receiver_name") String receiverName);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/getDriverListByZipCode")
    Call<ListResponse> getDriverListByZipCode(@Field("zip_code") String zipCode);

    // Place API Start
    @FormUrlEncoded
    @POST("service/esri/getGeoCode")
    Call<ObjectResponse> getGeoCodeFromEsri(@Field("latlng") String latlng);

    /**
     * Both geocode endpoints take the same latlng field and differ only in path, so switching
     * provider means calling the other method with an unchanged argument.
     */
    @FormUrlEncoded
    @POST("service/google/getGeoCode")
    Call<ObjectResponse> getGeoCodeFromGoogle(@Field("latlng") String latlng);
    // Place API End

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/savePacJobProductScan")
    Call<ObjectResponse> savePacJobProductScan(
            @Field("pac_id") int pacId,
            @Field("scan_type") int scanType,
            @Field("scan_flag") int scanFlag,
            @Field("product_list") String productList);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/savePacJobZoneDriverRemark")
    Call<ObjectResponse> savePacJobZoneDriverRemark(
            @Field("pac_id") int pacId,
            @Field("zone_id") int zoneId,
            @Field("remark") String remark);

    /**
     * now_page selects the page of results. Any null string filter is omitted from the form rather
     * than sent as an empty value.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_PACJOB_TRIP + "getPacJobTripList")
    Call<PacJobTripList> getPacJobTripList(
            @Field("filter_name") String filter_name,
            @Field("filter_status") String filter_status,
            @Field("date_from") String date_from,
            @Field("date_to") String date_to,
            @Field("now_page") int now_page);

    /**
     * The Java name trip_id is sent under the field name rt_id.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_PACJOB_TRIP + "getPacJobTripDetailById")
    Call<ObjectResponse> getPacJobTripDetailById(@Field("rt_id") int trip_id);

    @Multipart
    @POST(API_PREFIX_MOBILE_PACJOB_TRIP + "checkInPacJobTripDetail")
    Call<ObjectResponse> checkInPacJobTripDetail(
            @Part("rtd_id") RequestBody rtd_id,
            @Part("latlng") RequestBody latlng,
            @Part MultipartBody.Part file);

    // Transport to Location Task
    @FormUrlEncoded
    @POST("mobile/tracking/saveDeviceLocation")
    Call<ObjectResponse> trackingSaveDeviceLocation(
            @Field("user_object_id") Integer id,
            @Field("latlng") String latlng,
            @Field("time") String time,
            @Field("device_brand") String device_brand,
            @Field("device_model") String device_model);

    @FormUrlEncoded
    @POST("mobile/address/getCurrentAddress")
    Call<ObjectResponse> getCurrentAddress(@Field("latlng") String latlng);

    /**
     * The location field is filled from the parameter named currentAddress, so callers pass
     * address text here, not coordinates.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/saveCheckOutJob")
    Call<ObjectResponse> checkoutJob(
            @Field("id") int id,
            @Field("location") String currentAddress);

    /**
     * Same fields as checkoutJob plus mileage, which is sent as an int.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/saveMileageAndCheckOutJob")
    Call<ObjectResponse> saveMileageAndCheckOutJob(
            @Field("id") int id,
            @Field("mileage") int mileage,
            @Field("location") String currentAddress);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/getCurrentLocationByObject")
    Call<ObjectResponse> getCurrentLocationByObject(@Field("object_id") int id);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/findPacJobByProductBarcode")
    Call<ObjectResponse> findPacJobByProductBarcode(@Field("barcode") String productBarcode);

    /**
     * Ids such as rt_id and object_id are RequestBody values, not ints, so the caller must wrap
     * numbers as text bodies. The Java name object_imei goes out as the part named object_IMEI.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE_PACJOB_TRIP + "uploadPacJobTripSignature")
    Call<ResultUploadPacJobTripSignature> uploadPacJobTripSignature(
            @Part("rt_id") RequestBody rt_id,
            @Part("type") RequestBody type,
            @Part("object_id") RequestBody object_id,
            @Part("object_IMEI") RequestBody object_imei,
            @Part("latlng") RequestBody latlng,
            @Part("remark") RequestBody remark,
            @Part MultipartBody.Part file);

    /**
     * Takes the same rt_id, type, latlng and file parts as uploadPacJobTripSignature, without
     * object_id, object_IMEI or remark, and decodes into the same result type.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE_PACJOB_TRIP + "uploadSignatureForPacJobInTrip")
    Call<ResultUploadPacJobTripSignature> uploadSignatureForPacJobInTrip(
            @Part("rt_id") RequestBody rt_id,
            @Part("type") RequestBody type,
            @Part("latlng") RequestBody latlng,
            @Part MultipartBody.Part file);

    /**
     * The parameter pacJobCode is sent under the field name barcode.
     */
    @FormUrlEncoded
    @POST("mobile/trip/checkPacJobByCodeForCreateTrip")
    Call<ObjectResponse> checkPacJobByCodeForCreateTrip(@Field("barcode") String pacJobCode);

    /**
     * order_list is one string, so the picked orders must already be serialised into it by the
     * caller.
     */
    @FormUrlEncoded
    @POST("mobile/trip/savePickedOrderAndCreateTrip")
    Call<ObjectResponse> savePickedOrderAndCreateTrip(@Field("order_list") String orderList);

    /**
     * Takes no arguments, so it sends an empty POST body.
     */
    @POST(API_PREFIX_MOBILE_PACJOB_TRIP + "checkHasDeliveringTrip")
    Call<ObjectResponse> tripCheckHasDeliveringTrip();

    /**
     * Unlike the line-haul calls, this endpoint receives the object's position under the field
     * name location rather than latlng.
     */
    @FormUrlEncoded
    @POST("mobile/pacjob/notificationZoneByJob")
    Call<ObjectResponse> sendLocationForNotificationZoneByJob(
            @Field("object_id") int object_id,
            @Field("object_type") int object_type,
            @Field("location") String location);

    @FormUrlEncoded
    @POST("mobile/pacjob/deletePacJobPhoto")
    Call<ObjectResponse> deletePacJobPhoto(
            @Field("pac_id") int pac_id,
            @Field("att_id") int att_id);

    @FormUrlEncoded
    @POST("mobile/pacjob/checkInBreakPoint")
    Call<ObjectResponse> checkInBreakPoint(
            @Field("direction_id") int direction_id,
            @Field("direction_list_order") int direction_list_order,
            @Field("check_in_point") String check_in_point);

    // Line Haul API Start
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_LINE_HAUL + "getLineHaulList")
    Call<PacJobLineHaulList> getLineHaulList(
            @Field("filter_doc_no") String filter_doc_no,
            @Field("filter_hub") Integer filter_hub_id,
            @Field("filter_status") String filter_status,
            @Field("filter_create_date_from") String filter_create_date_from,
            @Field("filter_create_date_to") String filter_create_date_to,
            @Field("user_hub_id") Integer user_hub_id,
            @Field("now_page") int now_page);

    @POST("transport/getHubList")
    Call<ListResponse> getHubList();

    @POST("transport/getObjectListByHubId")
    Call<ListResponse> getObjectListForLineHaul();

    /**
     * Every field except product_list is a boxed Integer. Passing null drops that field, so the
     * request then carries no hub_id, object_id or object_type.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_LINE_HAUL + "createLineHaul")
    Call<ObjectResponse> createLineHaul(
            @Field("hub_id") Integer hub_id,
            @Field("object_id") Integer object_id,
            @Field("object_type") Integer object_type,
            @Field("product_list") String product_list
    );

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_LINE_HAUL + "getLineHaulDetailById")
    Call<ObjectResponse> getLineHaulDetailById(@Field("lh_id") int lh_id);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_LINE_HAUL + "setObjectToLineHaul")
    Call<ObjectResponse> setObjectToLineHaul(
            @Field("object_id") int object_id,
            @Field("object_type") int object_type,
            @Field("lh_id") int lh_id);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_LINE_HAUL + "setHubToLineHaul")
    Call<ObjectResponse> setHubToLineHaul(
            @Field("hub_id") int hub_id,
            @Field("lh_id") int lh_id);

    /**
     * Takes the same scan_type, scan_flag and product_list fields as savePacJobProductScan, but
     * keyed by lh_id instead of pac_id.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_LINE_HAUL + "saveLineHaulProductScan")
    Call<ObjectResponse> saveLineHaulProductScan(
            @Field("lh_id") int lh_id,
            @Field("scan_type") int scan_type,
            @Field("scan_flag") int scan_flag,
            @Field("product_list") String product_list);

    /**
     * lh_id and type are text parts built by the caller, and the file part names itself.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE_LINE_HAUL + "uploadLineHaulSignature")
    Call<ObjectResponse> uploadLineHaulSignature(
            @Part("lh_id") RequestBody lh_id,
            @Part("type") RequestBody type,
            @Part MultipartBody.Part file);

    /**
     * Here type is a plain String form field, while uploadLineHaulSignature sends type as a
     * RequestBody part.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_LINE_HAUL + "getLineHaulSignaturePath")
    Call<ObjectResponse> getLineHaulSignaturePath(
            @Field("lh_id") int lh_id,
            @Field("type") String type);
    // Line Haul API End

    // OilTicket API Start
    @Multipart
    @POST(API_PREFIX_MOBILE + "pacjob/uploadOilTicketSignature")
    Call<ObjectResponse> uploadPacJobOilTicketSignature(
            @Part("pac_id") RequestBody pac_id,
            @Part("ticket_id") RequestBody ticket_id,
            @Part("type") RequestBody type,
            @Part MultipartBody.Part file);

    /**
     * The read path sits under "pacjob/signature/", while the matching upload posts to
     * "pacjob/uploadOilTicketSignature" one level up.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/signature/getOilTicketSignaturePath")
    Call<ObjectResponse> getPacJobOilTicketSignaturePath(
            @Field("ticket_id") int ticket_id,
            @Field("type") String type);
    // OilTicket API End

    @Multipart
    @POST(API_PREFIX_MOBILE + "pacjob/uploadPacJobSignature")
    Call<ObjectResponse> uploadPacJobSignature(
            @Part("pac_id") RequestBody pac_id,
            @Part("zone_id") RequestBody zone_id,
            @Part("type") RequestBody type,
            @Part("latlng") RequestBody latlng,
            @Part MultipartBody.Part file);

    /**
     * This method and getSignaturePathByZoneId post to the same path. This one sends pac_id with
     * type, and the other sends pac_id with zone_id, so the server sees a different field set from
     * each.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/signature/getSignaturePath")
    Call<ObjectResponse> getSignaturePath(
            @Field("pac_id") int pac_id,
            @Field("type") String type);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/signature/getSignaturePath")
    Call<ObjectResponse> getSignaturePathByZoneId(
            @Field("pac_id") int pac_id,
            @Field("zone_id") int zone_id);

    // Refuel API start
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_REFUEL + "getRefuelList")
    Call<PacJobRefuelList> getRefuelList(
            @Field("object_id") Integer object_id,
            @Field("filter_date_from") String filter_date_from,
            @Field("filter_date_to") String filter_date_to,
            @Field("now_page") int now_page);

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_REFUEL + "getRefuelDetailById")
    Call<ObjectResponse> getRefuelDetailById(@Field("refuel_id") int refuel_id);

    /**
     * Takes no arguments, so it sends an empty POST body.
     */
    @POST(API_PREFIX_MOBILE_REFUEL + "getRefuelSelectData")
    Call<ObjectResponse> getRefuelSelectData();

    /**
     * Every value, numbers included, is a RequestBody part the caller builds, while the three
     * photo parts name themselves. Since Retrofit skips null parts, any image or field passed as
     * null is simply not sent. latlng comes last in the signature, but only its part name tells
     * the server what it is.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE_REFUEL + "createRefuel")
    Call<ObjectResponse> createRefuel(
            @Part("object_id") RequestBody object_id,
            @Part("amount_litre") RequestBody amount_litre,
            @Part("amount_money") RequestBody amount_money,
            @Part("object_mileage") RequestBody object_mileage,
            @Part("remark") RequestBody remark,
            @Part("tax_no") RequestBody tax_no,
            @Part("date") RequestBody date,
            @Part("gas_station_id") RequestBody gas_station_id,
            @Part("gas_station_name") RequestBody gas_station_name,
            @Part("phase_id") RequestBody phase_id,
            @Part("rt_id") RequestBody rt_id,
            @Part MultipartBody.Part invoice_file,
            @Part MultipartBody.Part fuel_gauge_file,
            @Part MultipartBody.Part gauge_dashboard_file,
            @Part("latlng") RequestBody latlng);

    /**
     * Takes the createRefuel parts plus refuel_id, which selects the record, and has no latlng
     * part, so position is not resent on update.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE_REFUEL + "updateRefuel")
    Call<ObjectResponse> updateRefuel(
            @Part("object_id") RequestBody object_id,
            @Part("refuel_id") RequestBody refuel_id,
            @Part("amount_litre") RequestBody amount_litre,
            @Part("amount_money") RequestBody amount_money,
            @Part("object_mileage") RequestBody object_mileage,
            @Part("remark") RequestBody remark,
            @Part("tax_no") RequestBody tax_no,
            @Part("date") RequestBody date,
            @Part("gas_station_id") RequestBody gas_station_id,
            @Part("gas_station_name") RequestBody gas_station_name,
            @Part("phase_id") RequestBody phase_id,
            @Part("rt_id") RequestBody rt_id,
            @Part MultipartBody.Part invoice_file,
            @Part MultipartBody.Part fuel_gauge_file,
            @Part MultipartBody.Part gauge_dashboard_file);
    // Refuel API end

    @POST(API_PREFIX_MOBILE + "pacjob/getRejectRemarkList")
    Call<ListResponse> getRejectRemarkList();

    /**
     * photo_type is a text part, and the unnamed file part supplies its own name and filename.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE + "pacjob/uploadPacJobPhoto")
    Call<ObjectResponse> uploadPacJobPhoto(
            @Part("pac_id") RequestBody pac_id,
            @Part("zone_id") RequestBody zone_id,
            @Part("photo_type") RequestBody photo_type,
            @Part MultipartBody.Part file);
}
