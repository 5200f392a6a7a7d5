/*
 * Shared configuration and static helpers for the app. Endpoint addresses are built by appending
 * paths to REST_URL, and most other strings are JSON keys or fixed values used to build request
 * bodies and read responses. Four JSONObject lookups are created as fields and filled by the
 * static blocks, which run after those fields in text order when the class loads. The helpers
 * round money, map user type labels to codes, queue downloads and keep one Volley queue. They also
 * drive two request chains: getFCMDeviceId hands a fresh token to sendDeviceIdToServer, and
 * loadSliderImages fills an offer slider whose clicks open initiateOfferPopupWindow.
 */
package com.ixlaren.pharmappsmobile.model;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.session.SessionManager;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The String and int constants are compile-time constants copied into
 * callers, so reading them does not load the class. Touching a JSONObject field or calling a
 * method is what loads the class and runs the static blocks.
 */
public class Constants {
    /**
     * Every endpoint below is REST_URL plus a controller/action path, so changing this base moves
     * all of them at once. PRIVACY_POLICY_URL is a full literal of its own and does not follow it.
     */
    public static final String REST_URL = "https://orders-api.example/";
    public static final String LOGIN_URL = REST_URL + "Login/UserLoginCheck";
    public static final String OFFLINE_RETAILER_LIST = REST_URL + "RetailerHome/GetRetailerByDate";
    public static final String OFFLINE_PRODUCT_LIST = REST_URL + "StockistHome/GetProductsById";
    public static final String PRODUCT_URL = REST_URL + "RetailerHome/MobStockistProductSearch";
    public static final String SM_PRODUCT_URL = REST_URL + "RetailerHome/StockistProductSearch";
    public static final String RETAILER_URL = REST_URL + "RetailerHome/RegisteredRetailerSearch";
    public static final String EXT_RETAILER_URL = REST_URL + "RetailerHome/ExternalRetailerSearch";
    public static final String SAVE_EXT_RETAILER_URL = REST_URL + "RetailerHome/SaveExternalRetilerdetails";
    public static final String RETAILER_SEARCH_URL = REST_URL + "RetailerHome/OutstandingRetailerSearch";
    public static final String DASHBOARD_RET_URL = REST_URL + "RetailerHome/GetRetailerOrders";
    public static final String DASHBOARD_PAGINATION_RET_URL = REST_URL + "RetailerHome/GetRetailerOrdersPaging";
    public static final String CUSTOMER_ORDER_PAGINATION_CUST_URL = REST_URL + "RetailerHome/GetCustomerOrdersForCusPaging";
    public static final String CUSTOMER_ORDER_PAGINATION_RET_URL = REST_URL + "RetailerHome/GetCustomerOrdersPaging";
    public static final String DASHBOARD_SM_URL = REST_URL + "SalesmanHome/GetSalesManOrders";
    public static final String DASHBOARD_PAGINATION_SM_URL = REST_URL + "SalesmanHome/GetSalesManOrderspaging";
    public static final String ORDER_DET_URL = REST_URL + "RetailerHome/GetOrderDetails";
    public static final String CUSTOMER_ORDER_DET_URL = REST_URL + "RetailerHome/GetCustomerOrderDetails";
    public static final String SAVE_ORDER_MAIN = REST_URL + "RetailerHome/SaveCustomerOrderMain";
    public static final String SAVE_ORDER_SUB = REST_URL + "RetailerHome/SaveCustomerOrderSub";
    public static final String PROFILE_URL = REST_URL + "RetailerHome/GetRetailerGet";
    public static final String PROFILE_UPDATE_URL = REST_URL + "RetailerHome/RetailerUpdate";
    public static final String STOCKIST_URL = REST_URL + "RetailerHome/GetStockistByTerm";
    public static final String LOCATION_SEARCH_URL = REST_URL + "RetailerHome/GetRetailerByLocation";
    public static final String SEARCH_PRODUCT_FROM_RETAILER = REST_URL + "RetailerHome/GetProductssearch";
    public static final String SEARCH_PRODUCT_FROM_CUSTOMER = REST_URL + "RetailerHome/GetRetailerwiseProductssearch";
    public static final String SEARCH_PRODUCT_BY_RETAILER_FROM_CUSTOMER = REST_URL + "RetailerHome/GetRetailerProductSearchByID";
    public static final String SEARCH_PRODUCT_BY_STOCKIST_FROM_RETAILER  = REST_URL + "RetailerHome/GetNewProductSearchByStockistID";
    public static final String SEARCH_PRODUCT_BY_STOCKIST_FROM_SALESMAN = REST_URL + "RetailerHome/GetRetailerProductSearchBySalesmanId";
    public static final String CANCEL_ORDER = REST_URL + "RetailerHome/CancelCustomerOrder";
    public static final String GET_SALESMAN_URL = REST_URL + "RetailerHome/GetPreviousSupplierOrders";
    public static final String SAVE_SALESMAN_PREFERENCE = REST_URL + "RetailerHome/Savesalesmanpreference";
    public static final String CUSTOMER_SEND_ORDER = REST_URL + "Customer/RetailerProductUpload";
    public static final String STATE_URL = REST_URL + "Common/getStates";
    public static final String DISTRICT_URL = REST_URL + "Common/getCities";
    public static final String RETAILER_MOBILE_CHECK = REST_URL + "Login/Mobilenoregistrationcheck";
    public static final String RETAILER_OTP_SENT = REST_URL + "Login/RetailerOTPSent";
    public static final String RETAILER_REGISTRATION = REST_URL + "Login/RetailerRegistration";
    /**
     * From here on, most String constants are JSON field names or fixed values. JSON keys are case
     * sensitive, so each must keep its exact spelling and case, even where two constants look
     * alike.
     */
    public static final String RETAILER_REMARKS = "retailerRemarks";
    public static final String STOCKIST_REMARKS = "stockistRemarks";
    /**
     * STOCKIST_REMARKS and STOCKIST_REMARK hold the same text, so both reach the same key; editing
     * one does not change the other.
     */
    public static final String STOCKIST_REMARK = "stockistRemarks";
    public static final String CUS_REMARKS = "cusRemarks";
    public static final String REMARKS = "remarks";
    public static final String STOCKIST_RES_LIST = "stockistList";
    public static final String RETAILER_RES_LIST = "retailerList";
    /**
     * RES_LIST and RES_LIST1 differ only in case, so org.json treats them as two distinct keys.
     * loadSliderImages reads its offers from RES_LIST.
     */
    public static final String RES_LIST = "oList";
    public static final String RES_LIST1 = "olist";
    public static final String O_MAIN = "OMain";
    public static final String O_MODEL = "OModel";
    public static final String O_MODEL1 = "oModel";
    public static final String HOSPITAL_PHARMACY = "Hospital Pharmacy";
    public static final String CHAIN_PHARMACY = "Chain Pharmacy";
    public static final String MEDICAL_STORE = "Medical Store";
    public static final String AMOUNT = "amount";
    public static final String ADDRESS = "address";
    public static final String ADDRESS1 = "address1";
    public static final String ADDRESS2 = "address2";
    public static final String ADDRESS3 = "address3";
    public static final String BODY = "body";
    public static final String CODE = "code";
    public static final String CONTACT_NO = "contactNo";
    public static final String CONTACT_NO_CAPS = "ContactNo";
    public static final String COUNT = "count";
    public static final String CUSTOMER = "Customer";
    public static final String CUST_ID = "custId";
    public static final String CUST_NAME = "cusName";
    public static final String CUST_REMARK = "cusRemarks";
    /**
     * DELIVERY and PICKUP are the two entries of DELIVERY_TYPE_LIST, where each string serves as
     * both key and value.
     */
    public static final String DELIVERY  = "Delivery";
    public static final String PICKUP = "Pick Up";
    public static final String DELIVERY_STATUS_SENT = "Sent";
    /**
     * DELIVERY_TYPE and DELVR_TYPE hold the same key text.
     */
    public static final String DELIVERY_TYPE = "deliverytype";
    public static final String DELVR_TYPE = "deliverytype";
    public static final String DISTRICT_NAME_S = "districtname";
    public static final String DL_NO1 = "dlno1";
    public static final String DL_NO2 = "dlno2";
    public static final String DL_NO3 = "dlno3";
    public static final String DUE_DAYS = "DueDays";
    /**
     * ORDER_ID, ID and RETAILER_ID all hold the same lower-case key, while ID_CAPS is a separate
     * capitalised key that org.json will not match against it.
     */
    public static final String ORDER_ID = "id";
    public static final String ID = "id";
    public static final String ID_CAPS = "Id";
    public static final String RETAILER_ID = "id";
    public static final String IMAGE = "image";
    public static final String IMAGE_PATH = "imgPath";
    public static final String INVOICE_AMOUNT = "InvoiceAmount";
    public static final String INVOICE_DATE = "invoiceDate";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String NAME = "name";
    public static final String OWNER_EMAIL = "owneremail";
    public static final String ORDER_NO = "orderNo";
    public static final String ORDER_DATE = "orderDate";
    public static final String ORDER_TIME = "orderTime";
    public static final String ORDER_TYPE = "orderType";
    public static final String MOBILE_NO = "mobileno";
    public static final String OWNER = "owner";
    public static final String PAY_TERMS = "payterms";
    public static final String PHARMA_NAME = "pharmaName";
    public static final String MOBILE = "mobile";
    public static final String PROD_COUNT = "prodCount";
    public static final String PROD_ID = "prodId";
    public static final String PROD_NAME = "prodName";
    public static final String PIN_CODE = "pincode";
    public static final String PNAME = "pname";
    public static final String QTY = "qty";
    public static final String RETAIL_ID = "retailerId";
    public static final String RET_REFNO = "retrefno";
    public static final String DIR = "DIR";
    public static final String RETAIL_LOC = "retailerloc";
    public static final String RETAIL_NAME = "retailername";
    public static final String RETAIL_USER = "retailUser";
    public static final String SALESMAN_ID = "salesmanId";
    public static final String SALESMAN_NAME = "salesman";
    public static final String STOCKIST = "Stockist";
    public static final String STATUS = "status";
    public static final String S_ADDRESS = "saddress";
    public static final String S_ADDRESS1 = "saddress1";
    public static final String S_ADDRESS2 = "saddress2";
    public static final String S_EMAIL = "semail";
    public static final String S_MOBILE = "smobile";
    public static final String S_NAME = "sname";
    public static final String ST_ID = "StID";
    public static final String ST_REFNO = "strefno";
    public static final String STATE = "state";
    public static final String STATE_ID = "stateId";
    public static final String STATE_NAME = "stateName";
    public static final  String STATE_NAME_S = "statename";
    public static final String CITY_NAME = "cityName";
    public static final String USERTYPE_S = "usertype";
    public static final String USERTYPE = "userType";
    public static final String DISTRICT = "district";
    public static final String DISTRICT_ID = "districtId";
    public static final String IMAGE_URL = "imageUrl";
    public static final String COMPANY = "company";
    public static final String FILE_EXTENSION = "fileextension";
    public static final String HSN_CODE = "hsncode";
    public static final String MRP = "mrp";
    public static final String LABLE = "lable";
    public static final String SCHEME = "scheme";
    public static final String PTR = "ptr";
    public static final String EXPIRY = "expiry";
    public static final String RO_NAME = "roname";
    public static final String R_PNAME = "rpname";
    public static final String RO_ADDRESS = "roaddress";
    public static final String RO_ADDRESS1 = "roaddress1";
    public static final String RO_ADDRESS2 = "roaddress2";
    public static final String R_ADDRESS = "raddress";
    public static final String R_ADDRESS1 = "raddress1";
    public static final String R_ADDRESS2 = "raddress2";
    public static final String R_EMAIL = "remail";
    public static final String R_TYPE = "rtype";
    public static final String RO_CONTACT = "rocontact";
    public static final String R_MOBILE = "rmobile";
    public static final String RO_PASSWORD = "ropassword";
    public static final String PASSWORD = "password";
    public static final String RO_RETYPE = "roretype";
    public static final String RO_USER = "rouser";
    /**
     * START_POSITION and END_POSITION are capitalised differently from each other and from
     * START_POSITION_S and END_POSITION_S further down. Each is a separate key and matches only as
     * written.
     */
    public static final String START_POSITION = "StartPosition";
    public static final String END_POSITION = "Endposition";
    /**
     * LOGIN_TYPE, USER_TYPE, USERTYPE and USERTYPE_S spell the user type key in three different
     * cases. USER_TYPE and USERTYPE are identical, the other two are distinct keys.
     */
    public static final String LOGIN_TYPE = "UserType";
    public static final String LOGIN_USER = "UserName";
    public static final String RETAILER = "Retailer";
    /**
     * RETAILER_VAL, SALESMAN_VAL and CUSTOMER_VAL are the codes paired with the RETAILER, SALESMAN
     * and CUSTOMER labels in USER_TYPE_LIST. getUserTypeValue turns a label into one of them; for
     * example, "Salesman" gives "3".
     */
    public static final String RETAILER_VAL = "1";
    public static final String SMN = "SMN";
    public static final String SALESMAN = "Salesman";
    public static final String SALESMAN_VAL = "3";
    public static final String CUSTOMER_VAL = "7";
    public static final String USER_TYPE = "userType";
    /**
     * The four JSONObject fields are final references with mutable contents, filled by the static
     * blocks below. Field initializers and static blocks run in text order, so each object exists
     * before its block calls put.
     */
    public static final JSONObject USER_TYPE_LIST = new JSONObject();
    /**
     * SELECT_USER is placed only in USER_TYPE_LIST_WITH_SELECT_TYPE, so passing it to
     * getUserTypeValue finds no entry.
     */
    public static final String SELECT_USER = "Select User";
    public static final String SELECT_USER_VAL = "";
    public static final JSONObject USER_TYPE_LIST_WITH_SELECT_TYPE = new JSONObject();
    public static final JSONObject PAYMENT_MODE_LIST = new JSONObject();
    public static final JSONObject DELIVERY_TYPE_LIST = new JSONObject();
    public static final String LOGIN_PASS = "Password";
    public static final String CUST_TYPE = "custtype";
    public static final String FROM_DATE = "fromdate";
    public static final String TO_DATE = "todate";
    public static final String SEARCH = "search";
    public static final String TERM = "term";
    public static final String PAYMENT_STATUS = "paymentStatus";
    public static final String CHANGE_PASSWORD = REST_URL + "RetailerHome/UserPasswordChange";
    public static final String CUR_PASSWORD = "curpassword";
    public static final String RETYPE_PASSWORD = "retypepassword";
    public static final String FORGOT_PASSWORD = REST_URL + "Login/Forgetpassword";
    public static final String OWNER_ADDRESS = "ownerAddress";
    public static final String OWNER_ADDRESS1 = "ownerAddress1";
    public static final String OWNER_ADDRESS2 = "ownerAddress2";
    public static final String OWNER_CONTACT = "ownerContact";
    public static final String MSG = "msg";
    public static final String FLAG = "flag";
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String DESCRIPTION = "description";
    public static final String HEADER = "header";
    public static final String TOTAL_AMOUNT = "totalAmount";
    public static final String OUTSTANDING_DAYS = "outstandingDays";
    public static final String INVOICE_NO = "invoiceNo";
    /**
     * RUPEE carries a space on each side, so it can be concatenated between a label and an amount
     * without extra padding.
     */
    public static final String RUPEE = " ₹ ";
    public static final String INVOICE_FLAG = "invoice_flag";
    public static final String IS_REMARK = "IsRemark";
    public static final String IS_INVOICE = "1";
    public static final String IS_SEARCH = "searchFlag";
    public static final String START_POSITION_S = "startPosition";
    public static final String END_POSITION_S = "endPosition";
    public static final String IS_EXTERNAL_RETAILER = "isExternalRetailer";
    public static final String EXT_RETAILER_ID = "ExretailerId";
    public static final String ACTIVE_FLAG = "activeflag";
    public static final String REG_DATE = "Regdate";
    public static final String CUSTOMER_NAME = "customerName";
    public static final String RETAILER_MOBILE = "retailerMobile";
    public static final String RETAILERS_NAME = "retailerName";
    public static final String CUSTOMER_ID = "customerId";
    public static final String E_LOCATION = "elocation";
    public static final String EXACT_LOCATION = "exactLocation";
    public static final String PWD1 = "pwd1";
    public static final String EMAIL = "email";
    public static final String CHECK_CUSTOMER_MOBILE_OTP_SENT_URL = REST_URL + "Customer/CustomerUserNameOTPSent";
    public static final String CHECK_CUSTOMER_MOBILE_URL = REST_URL + "login/CustomerMobileCheck";
    public static final String CUSTOMER_OTP_SENT = REST_URL + "Login/CustomerOTPSent";
    public static final String USERNAME = "userName";
    public static final String OTP = "otp";
    public static final String SYS_GEN_OTP = "sysGenOTP";
    public static final String USER_ID = "userId";
    public static final String CUSTOMER_REGISTRATION = REST_URL + "Login/CustomerRegistration";
    public static final String QRCODE_DATA = "qrCodeData";
    public static final String SHOW_QTY = "showQty";
    public static final String FROM_OFFLINE = "fromOffline";
    public static final String IS_LOCATION_SEARCH = "searchLocationFlag";
    public static final String IS_FROM_REGISTRATION_SCREEN = "isFromRegistrationScreen";
    public static final String IS_FROM_QR_SCREEN = "isFromQRScreen";
    /**
     * OFFER and OFFERS hold the same key. Likewise RETAIL_LOC/RETAILER_LOC,
     * RETAIL_NAME/RETAILER_NAME and TEMP_RETAIL/TEMP_RETAILER are identical pairs, so either name
     * of a pair reaches the same field.
     */
    public static final String OFFER = "offers";
    public static final String OFFERS = "offers";
    public static final String FREE = "free";
    public static final String QOH = "qoh";
    /**
     * QOH and QOH_CAP differ only in case and are therefore distinct keys.
     */
    public static final String QOH_CAP = "QOH";
    public static final String CASH = "Cash";
    public static final String CREDIT = "Credit";
    public static final String CHEQUE = "Cheque";
    public static final String MAIN_AMOUNT = "mainAmount";
    public static final String RETAILER_NAME = "retailername";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String TOKEN = "token";
    public static final String DEVICE_ID = "deviceId";
    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final int NOT_TYPE_VIEW_ORDER = 1;
    public static final int NOT_TYPE_VIEW_OFFER = 2;
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String TRANSACTION_ID = "transactionId";
    public static final String VERSION = "version";
    public static final String UPDATE_SCREEN = "updateMessage";
    public static final int VERSION_NO = 1;
    public static final String STOCKIST_ID = "stockistId";
    public static final String GET_STOCKIST_ID = "getstockistId";
    public static final String IS_FROM_NOTIFICATION = "isFromNotification";
    public static final String GPAY_ID = "gpayId";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String DEVICE_ID_OLD = "oldDeviceId";
    public static final String DESCRIPTION_SHORT = "shortDescription";
    public static final String TITLE = "title";
    /**
     * loadSliderImages posts to OFFER_SLIDER_LIST.
     */
    public static final String OFFER_SLIDER_LIST = REST_URL+"AdminHome/GetOfferForMob";
    public static final String SERVER_MESSAGE_URL = REST_URL+"AdminHome/GetLoginMessage";
    /**
     * DESTINATION_PATH is private and is read only by downloadManger, which uses it as the
     * subfolder inside the public Downloads directory.
     */
    private static final String DESTINATION_PATH = "com.ixlaren.pharmappsmobile";
    public static final String CUSTOMER_CARE_PHONE = "+910000000000";
    public static final String STATUS_WAIT_FOR_PAYMENT = "Waiting For Payment";
    public static final String STATUS_WAIT_FOR_APPROVAL = "Waiting For Approval";
    public static final String STATUS_OUT_FOR_DELIVERY = "Out For Delivery";
    public static final String STATUS_ORDER_COMPLETE = "Order Completed";
    public static final String STATUS_ORDER_VIEWED = "Order Viewed";
    public static final String STATUS_CANCELLED = "Cancelled";
    public static final String STOCKIST_NAME = "stockistName";
    public static final String RETAILER_LOC = "retailerloc";
    public static final String STATUS_PREPARE_YOUR_ORDER = "Preparing Your Order";
    public static final String DISCLAIMER = "disclaimer";
    public static final String DETAIL_AS_ON_DATE = "detailsAsOnDate";
    public static final String CONT_NO = "contno";
    public static final String TOTAL_OUTSTANDING = "totalOutstanding";
    public static final String TOTAL_BALANCE = "TotalBalance";
    public static final String GST = "gst";
    public static final String COLOR_CAP = "Color";
    public static final String QUANTITY_CAP = "Quantity";
    public static final String TYPE_CAP = "Type";
    public static final String TYPE = "type";
    public static final String TEMP_RETAIL = "tempRetailer";
    public static final String TEMP_RETAILER = "tempRetailer";
    public static final String RETAILER_DETAILS_BY_ID = REST_URL+"RetailerHome/GetRetailerdataById";
    public static final String UPDATE_CUSTOMER_PROFILE_URL = REST_URL+"Customer/UpdateCustomerProfile";
    public static final String UPDATE_CUSTOMER_MOBILE_CHANGE_URL = REST_URL+"Customer/CustomerUserNameChange";
    public static final String UPDATE_CUSTOMER_PASSWORD_URL = REST_URL+"Customer/CustomerPasswordChange";
    public static final String UPDATE_CUSTOMER_PAYMENT_URL = REST_URL+"Customer/UpdatePaymentStatus";
    public static final String PROFILE_DATA_BY_CUSTOMER_ID_URL = REST_URL+"Customer/GetCustomer";
    public static final String RETAILER_OUTSTAND_URL = REST_URL + "RetailerHome/RetailerOutstandingDetailsGets";
    /**
     * DEFAULT_GRID_COUNT is the page size of the salesman's product search, PRODUCT_STOCK_COUNT the
     * stock up to which a product shows as limited, PRODUCT_SEND_COUNT the batch size of order uploads.
     */
    public static final int DEFAULT_GRID_COUNT = 20;
    public static final int PRODUCT_STOCK_COUNT = 200;
    public static final int PRODUCT_SEND_COUNT = 100;
    /**
     * STATUS_SAVE, STATUS_SEND and STATUS_DELETE are upper-case strings separate from the
     * ORDER_STATUS enum; no code in this class converts between the two.
     */
    public static final String STATUS_SAVE = "SAVE";
    public static final String STATUS_SEND = "SEND";
    /**
     * Enum ordinals follow declaration order, so inserting or reordering constants changes the
     * ordinal of every constant after that point.
     */
    public enum ORDER_STATUS{ SENT, VIEWED, DISPATCHED, CANCEL, ON_HOLD }
    public static final String STATUS_DELETE = "DELETE";
    public static final String PRIVACY_POLICY_URL = "https://orders-api.example/info/privacypolicy.html";
    public static final String TOPIC_GLOBAL = "global";
    /**
     * sendDeviceIdToServer posts to CHANGE_DEVICE_REQUEST_URL.
     */
    public static final String CHANGE_DEVICE_REQUEST_URL = REST_URL + "AdminHome/CustomerDeviceInsert";
    public static final String LOGOUT_REQUEST_URL = REST_URL + "AdminHome/CustomerDeviceDelete";
    public static final String CONTACT_INFO_URL = REST_URL + "AdminHome/GetContact";
    public static final String RESPONSE_TEXT = "responseText";

/**
 * Maps each user type label to the code the server receives. getUserTypeValue reads this object,
 * so a label missing here produces an empty result there.
 */
static
    {
        // With these non-null string constants put does not throw, so each catch only satisfies
        // the checked JSONException.
        try {
            USER_TYPE_LIST.put(RETAILER, RETAILER_VAL);
            USER_TYPE_LIST.put(SALESMAN, SALESMAN_VAL);
            USER_TYPE_LIST.put(CUSTOMER, CUSTOMER_VAL);

        }
        catch (JSONException ex){ ex.printStackTrace(); }

    }


    /**
     * Holds the same three pairs as USER_TYPE_LIST plus the SELECT_USER placeholder. Because
     * getUserTypeValue reads only USER_TYPE_LIST, the placeholder never turns into a code through
     * it.
     */
    static
    {
        try {
            USER_TYPE_LIST_WITH_SELECT_TYPE.put(SELECT_USER, SELECT_USER_VAL);
            USER_TYPE_LIST_WITH_SELECT_TYPE.put(RETAILER, RETAILER_VAL);
            USER_TYPE_LIST_WITH_SELECT_TYPE.put(SALESMAN, SALESMAN_VAL);
            USER_TYPE_LIST_WITH_SELECT_TYPE.put(CUSTOMER, CUSTOMER_VAL);

        }
        catch (JSONException ex){ ex.printStackTrace(); }

    }

    /**
     * Key and value are the same string for each payment mode, so a lookup by label returns that
     * label.
     */
    static
    {
        try {
            PAYMENT_MODE_LIST.put(CREDIT, CREDIT);
            PAYMENT_MODE_LIST.put(CHEQUE, CHEQUE);
            PAYMENT_MODE_LIST.put(CASH, CASH);
        }
        catch (JSONException ex){ ex.printStackTrace(); }

    }

    /**
     * Holds only the two delivery choices, each stored under its own text.
     */
    static
    {
        try {
            DELIVERY_TYPE_LIST.put(DELIVERY, DELIVERY);
            DELIVERY_TYPE_LIST.put(PICKUP, PICKUP);
        }
        catch (JSONException ex){ ex.printStackTrace(); }

    }

    /**
     * Rounds to two decimals with banker's rounding (HALF_EVEN): 2.345 gives 2.34, 2.355 gives
     * 2.36 and 2.3451 gives 2.35. A null argument throws inside the try and is logged. In that
     * case the method returns the initial zero, which has scale 0 rather than 2.
     */
    public static BigDecimal roundAmount(BigDecimal pAmount) {
        // This zero is the fallback result; it is replaced only if setScale succeeds.
        BigDecimal result = new BigDecimal(0);
        try {
            result = pAmount.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        } catch (Exception e) {
            Log.e("Data Saving error : ", "" + e);
        }
        return result;
    }

    /**
     * Parses a decimal string, then rounds it like roundAmount. For example, "12.345" gives 12.34
     * and "7" gives 7.00. Text such as "abc" or a null argument makes the constructor throw. The
     * catch then logs the error and returns zero with scale 0.
     */
    public static BigDecimal roundStrAmount(String pAmount) {
        BigDecimal result = new BigDecimal(0);
        try {
            result = new BigDecimal(pAmount);
            result = result.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        } catch (Exception e) {
            // Resets to zero so a failure never returns a half-built value.
            result = new BigDecimal(0);
            Log.e("Data Saving error : ", "" + e);
        }
        return result;
    }

    /**
     * Looks a label up in USER_TYPE_LIST: "Retailer" gives "1" and "Customer" gives "7". The
     * lookup is case sensitive, so "retailer", an unknown label or the SELECT_USER placeholder
     * makes getString throw, and the method then returns the empty string it started with.
     */
    public static String getUserTypeValue(String pUserType) {
        String userTypeVal = "";
        try {
            userTypeVal = Constants.USER_TYPE_LIST.getString(pUserType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userTypeVal;
    }

    /**
     * Hands the download to the system DownloadManager, which runs it outside the app process and
     * keeps a notification visible while it runs and after it completes. The id returned by
     * enqueue is not kept, so this method cannot track or cancel the download afterwards.
     */
    public static void downloadManger(Activity pActivity, Uri pUri) {
        DownloadManager downloadManager = (DownloadManager) pActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(pUri);
        request.setTitle("Medishop Image");
        request.setDescription("Downloading");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Keeps the entry out of the system Downloads list, while the notification set above still
        // shows.
        request.setVisibleInDownloadsUi(false);
        // The file lands in a folder named after the package inside the public Downloads folder
        // (only standard public folders are accepted), named by the last URI segment.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DESTINATION_PATH + "/" + pUri.getLastPathSegment());
        // Only queues the request; the transfer runs later, and the download service reports its
        // outcome, not this method.
        downloadManager.enqueue(request);
    }

    /**
     * Created lazily by getRequestQueue and then reused for the life of the process. The
     * synchronized static getter holds the class lock, so two threads cannot both create a queue.
     */
    private static RequestQueue requestQueue;

    /** The app's one request queue, so its dispatcher threads are started once for the process. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Uses the application context, so the long-lived queue never holds on to the Activity
            // or other context passed in.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Asks Firebase for the current instance token asynchronously and returns at once; the server
     * call happens later, inside onSuccess. Both listeners are bound to the given Activity, so
     * Play services removes them when that Activity stops. A result arriving after that point is
     * dropped.
     */
    public static void getFCMDeviceId(Activity activity, final Context pContext, final Object TAG, final RequestQueue rQueue, final String userId, final String usertype, final String oldDeviceId)
    {
        try{
            // Exceptions thrown while starting the lookup or attaching listeners land in the outer
            // catch and are swallowed. Failures of the lookup itself arrive at onFailure instead.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            // A blank token is only logged and nothing is sent, so the server and
                            // the session keep their previous device id.
                            if(newToken.trim().isEmpty())
                            {
                                Log.e("fcmRegistrationKey @ ", "Google play service not available...");
                            }
                            else{
                                // Passes the raw user type label on; sendDeviceIdToServer maps it
                                // to a code.
                                sendDeviceIdToServer(pContext, TAG, rQueue, userId, usertype, oldDeviceId, newToken);
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("fcmRegistrationKey @ ", "Google play service not available...");
                        }
                    });
        }catch (Exception e)
        {

        }

    }

    /**
     * Posts the user id, the mapped user type code, the new token and the previous token, so the
     * server can swap device ids. The reply body is not inspected: any successful response stores
     * the new key in the session. An error is ignored and leaves the session holding its previous
     * key.
     */
    public static void sendDeviceIdToServer(final Context pContext, final Object TAG, final RequestQueue rQueue, final String userId, final String userType, final String oldDeviceId, final String fcmRegistrationKey)
    {
        try {
            final JSONObject jsonBody = new JSONObject();
            jsonBody.put(USER_ID, userId);
            // Converts a label such as "Retailer" to "1". An unrecognised label is sent as the
            // empty string getUserTypeValue returns.
            jsonBody.put(USER_TYPE, Constants.getUserTypeValue(userType));
            jsonBody.put(DEVICE_ID, fcmRegistrationKey);
            jsonBody.put(DEVICE_ID_OLD, oldDeviceId);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.CHANGE_DEVICE_REQUEST_URL, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A fresh SessionManager on the captured context is enough here,
                            // because updateFCMKey is called on it directly.
                            SessionManager sessionManager = new SessionManager(pContext);
                            sessionManager.updateFCMKey(fcmRegistrationKey);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            // The tag lets the caller cancel this request, along with others sharing the tag,
            // through the queue's cancelAll.
            jsObjRequest.setTag(TAG);
            // Volley multiplies the timeout by (1 + multiplier) after each try. With the default
            // multiplier of 1 and 20000 ms to start, the attempts wait 20 s, 40 s, 80 s and 160 s:
            // one try plus three retries.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rQueue.add(jsObjRequest);

        }catch (JSONException ex){}

    }

    /**
     * Posts user id, user type and district id, and on a successful reply rebuilds offerSlider
     * from the returned list. Each slide shows an offer image and short text and stores the fields
     * the popup needs. The spinner is hidden on a false success flag, a JSON error, a network
     * error or a failure building the body. The success path leaves the spinner's visibility
     * unchanged.
     */
    public static void loadSliderImages(final Activity activity, final Context mContext, final Object TAG, final RequestQueue rQueue, final SliderLayout offerSlider, final SpinKitView sliderSpinKit, String userId, String userType, String districtId)
    {
        try {
            final JSONObject jsonBody = new JSONObject();
            jsonBody.put(USER_ID, userId);
            // Unlike sendDeviceIdToServer, userType goes into the body unchanged rather than
            // through getUserTypeValue.
            jsonBody.put(USER_TYPE, userType);
            jsonBody.put(DISTRICT_ID, districtId);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.OFFER_SLIDER_LIST, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONArray resList = new JSONArray();
                            try {
                                // getBoolean throws JSONException if the success key is missing.
                                // That is caught below, which hides the spinner and adds no
                                // slides.
                                if (response.getBoolean(SUCCESS)) {
                                    resList = response.getJSONArray(RES_LIST);

                                    // Clearing old slides first stops repeated loads from stacking
                                    // duplicate offers in the slider. Only this block checks
                                    // offerSlider for null; the addSlider and startAutoCycle calls
                                    // further down do not.
                                    if (offerSlider != null) {
                                        offerSlider.stopAutoCycle();
                                        offerSlider.removeAllSliders();
                                    }

                                    // One centre-crop option object is shared by every slide built
                                    // in the loop.
                                    RequestOptions requestOptions = new RequestOptions();
                                    requestOptions = requestOptions.centerCrop();

                                    // An empty list leaves the slider cleared and still starts
                                    // auto-cycling with no slides. If any offer lacks a required
                                    // key, the JSONException ends the loop mid-way: slides already
                                    // added stay, startAutoCycle is skipped and the spinner is
                                    // hidden.
                                    for (int i = 0; i < resList.length(); i++) {
                                        JSONObject offerObj = resList.getJSONObject(i);

                                        TextSliderView textSliderView = new TextSliderView(mContext);
                                        // configure the slide for this offer
                                        textSliderView
                                                .image(offerObj.getString("images"))
                                                .description(offerObj.getString("shotDesc"))
                                                .setRequestOption(requestOptions)
                                                .setProgressBarVisible(true)
                                                .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                                    // The listener reads the bundle only when tapped, so
                                                    // it can be attached before the bundle is created
                                                    // and filled below. The stored stockist name becomes
                                                    // the popup title.
                                                    @Override
                                                    public void onSliderClick(BaseSliderView slider) {
                                                        String title = slider.getBundle().getString(TITLE, "");
                                                        String description = slider.getBundle().getString(DESCRIPTION, "");
                                                        String shortDescription = slider.getBundle().getString(DESCRIPTION_SHORT, "");
                                                        String offerImage = slider.getBundle().getString("imagePath", "");
                                                        initiateOfferPopupWindow(activity, false, title, description, shortDescription, offerImage);
                                                    }
                                                });
                                        // values read back when the slide is clicked
                                        textSliderView.bundle(new Bundle());
                                        textSliderView.getBundle()
                                                .putString(TITLE, offerObj.getString(STOCKIST_NAME));
                                        textSliderView.getBundle()
                                                .putString(DESCRIPTION, offerObj.getString(DESCRIPTION));
                                        textSliderView.getBundle()
                                                .putString(DESCRIPTION_SHORT, offerObj.getString("shotDesc"));
                                        textSliderView.getBundle()
                                                .putString("imagePath", offerObj.getString("images"));

                                        // Slides appear in the same order as the offers in the
                                        // response array.
                                        offerSlider.addSlider(textSliderView);
                                    }
                                    // Cycling restarts only after all slides are added, matching
                                    // the stop made before the old slides were removed.
                                    offerSlider.startAutoCycle();
                                }
                                else{
                                    // A false success flag leaves whatever slides were already
                                    // shown; only the spinner is hidden.
                                    sliderSpinKit.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                sliderSpinKit.setVisibility(View.GONE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            sliderSpinKit.setVisibility(View.GONE);
                        }
                    });
            jsObjRequest.setTag(TAG);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rQueue.add(jsObjRequest);

        }catch (JSONException ex){
            // Reached only if building the request body fails, in which case nothing is sent.
            sliderSpinKit.setVisibility(View.GONE);
        }

    }
    /**
     * Shows one offer in a full-screen, focusable popup with its image, title and description,
     * closable by either the close icon or the cancel button. The image loads through Glide with
     * the same fallback picture as placeholder and error image, so a slow or failed load still
     * fills the view. Any exception while building the popup is printed and no popup appears.
     */
    public static void initiateOfferPopupWindow(Activity activity, boolean isCategory, String title, String description, String shortDescription, String offerImage) {
        try {
            // Inflate the offer layout and show it full screen in a popup
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.customer_base_popup_offer_view, activity.findViewById(R.id.viewOfferPopup));
            // focusable=true lets the popup take input focus, including the back key, and
            // MATCH_PARENT in both directions makes it cover the screen.
            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Centred with zero offsets; the view passed in only supplies the window token.
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

            pwindo.setOutsideTouchable(true);
            final Button cancelButton = layout.findViewById(R.id.cancelOfferButton);
            final ImageView closeButton = layout.findViewById(R.id.offerPopupClose);
            final ImageView menuLargeImage = layout.findViewById(R.id.menuLargeImage);
            final TextView displayTitle = layout.findViewById(R.id.displayTitle);
            final TextView displayDescription = layout.findViewById(R.id.displayDescription);

            Glide.with(layout).load(offerImage).
                    apply(RequestOptions
                            .placeholderOf(R.mipmap.no_image)
                            .error(R.mipmap.no_image))
                    .into(menuLargeImage);
            displayTitle.setText(title);
            displayDescription.setText(description);

            // Both buttons call dismiss on the same PopupWindow captured here, so either one
            // closes it.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
