/*
 * Keeps the app's local SQLite store in one database file with four tables: order lines for
 * stockists and retailers in stockProduct, offline product and retailer catalogues loaded from
 * JSON arrays, and a queue of sent orders. Order lines are written with status SAVE;
 * updateAllProductSendStatus later flips them to SEND, and the list, sum and count readers look
 * only at SAVE rows. Most methods get the database from the helper, run one statement or query,
 * and close it before returning. The helpers that take a SQLiteDatabase argument use the caller's
 * connection and leave it open, so they can run inside the caller's transaction or connection.
 * getAllOrderGroupByRetailer joins the order lines with the sent queue to build one summary per
 * retailer group.
 */
package com.ixlaren.pharmappsmobile.custom;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.TextView;

import com.ixlaren.pharmappsmobile.R;
import com.ixlaren.pharmappsmobile.model.Constants;
import com.ixlaren.pharmappsmobile.model.OfflineSent;
import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;
import com.ixlaren.pharmappsmobile.model.Retailer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper opens the file on the first getReadableDatabase or getWritableDatabase call. It
 * runs onCreate when the file is new, and onUpgrade when the version passed to super in the
 * constructor is above the version stored in the file.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PharmaApps.db";


    /**
     * Order-line table. Each row is one product line with a stockist key, retailer keys and a
     * status, and nearly every reader and writer below filters on those columns.
     */
    public static final String WORK_ORDER_TABLE = "stockProduct";
    /**
     * Declared INTEGER PRIMARY KEY, so SQLite assigns it on insert. updateProduct,
     * updateProductFromSalesman and deleteProduct find single lines through it.
     */
    public static final String PR_COLUMN_ID = "id";
    public static final String PR_COLUMN_STOCK_ID = "stockId";
    /**
     * Paired with retailerId: every retailer filter in this class tests both columns. A line with
     * the same retailer id but a different flag counts as a different retailer.
     */
    public static final String PR_COLUMN_IS_EXTERNAL_RETAIL = "isExternalRetailer";
    public static final String PR_COLUMN_RETAILER_ID = "retailerId";
    public static final String PR_COLUMN_PROD_ID = "productId";
    public static final String PR_COLUMN_PROD_NAME = "productName";
    public static final String PR_COLUMN_COMPANY = "productCompany";
    public static final String PR_COLUMN_LABLE = "productLable";
    /**
     * Quantity, offer, ptr and amount are declared REAL. The insert and update methods put plain
     * decimal strings into them, and SQLite's numeric affinity stores those strings as numbers, so
     * SUM and COUNT work on them.
     */
    public static final String PR_COLUMN_QUANTITY = "quantity";
    public static final String PR_COLUMN_OFFER = "offer";
    public static final String PR_COLUMN_PTR = "ptr";
    public static final String PR_COLUMN_SCHEME = "scheme";
    public static final String PR_COLUMN_AMOUNT = "amount";
    public static final String PR_COLUMN_REMARKS = "remarks";
    /**
     * Filled by getDateTime with "yyyy-MM-dd HH:mm:ss" text. Text in that layout sorts in time
     * order, which is what the ORDER BY createdDate DESC clauses rely on.
     */
    public static final String PR_COLUMN_CREATED = "createdDate";
    public static final String PR_COLUMN_MRP = "MRP";
    public static final String PR_COLUMN_EXPIRY = "expiryDate";
    public static final String PR_COLUMN_RETAILER_NAME = "retailerName";
    public static final String PR_COLUMN_RETAILER_CONTACT = "retailerContact";
    public static final String PR_COLUMN_RETAILER_LOCATION = "retailerLocation";


    /**
     * free and flag are created only in the offline product table, where insertOfflineProductList
     * fills them from the JSON keys of the same names.
     */
    public static final String PR_COLUMN_FREE = "free";
    public static final String PR_COLUMN_FLAG = "flag";
    /**
     * In this class the value is always one of two literals: "SAVE" from the inserts and
     * insertOfflineProductList, or "SEND" from updateAllProductSendStatus.
     */
    public static final String PR_COLUMN_STATUS = "status";

    /**
     * The offline product table reuses the PR_ column names. It has no primary key, so it can hold
     * duplicate rows; insertOfflineProductList empties it before each reload.
     */
    public static final String OFFLINE_PRODUCT_TABLE = "offlineProduct";

    /**
     * The RR_ column names match the JSON keys that createOfflineRetailerData and
     * updateOfflineRetailerData read, so each key maps to the column of the same spelling.
     */
    public static final String OFFLINE_RETAILER_TABLE = "offlineRetailer";
    public static final String RR_COLUMN_ID = "id";
    public static final String RR_COLUMN_NAME = "name";
    public static final String RR_COLUMN_DISTRICT = "district";
    public static final String RR_COLUMN_ELOCATION = "elocation";
    public static final String RR_COLUMN_RTYPE = "rtype";
    public static final String RR_COLUMN_ADDRESS = "address";
    public static final String RR_COLUMN_ADDRESS1 = "address1";
    public static final String RR_COLUMN_ADDRESS2 = "address2";
    public static final String RR_COLUMN_MOBILE = "mobile";
    public static final String RR_COLUMN_PNAME = "pname";
    public static final String RR_COLUMN_OWNER = "owner";
    public static final String RR_COLUMN_CONTNO = "contno";
    public static final String RR_COLUMN_USERNAME = "userName";
    public static final String RR_COLUMN_STATUS = "status";
    public static final String RR_COLUMN_REGDATE = "Regdate";
    public static final String RR_COLUMN_STATE = "state";


    /**
     * Queue of sent orders. insertOfflineSentList deletes any row with the same external flag,
     * retailer, stockist and salesman before inserting, so writes through it leave at most one row
     * per key.
     */
    public static final String OFFLINE_SENT_TABLE = "offlineSentData";
    /**
     * Same column name as PR_COLUMN_IS_EXTERNAL_RETAIL. The subquery in getAllOrderGroupByRetailer
     * tells the two apart only by the ST and WD aliases.
     */
    public static final String SR_IS_EXTERNAL_RETAILER = "isExternalRetailer";
    public static final String SR_RETAIL_ID = "retailerId";
    public static final String SR_STOCKIST_ID = "stockistId";
    public static final String SR_SALESMAN_ID = "salesmanId";
    public static final String SR_RETAIL_NAME = "retailerName";
    public static final String SR_CONTACT_NO = "contactNo";
    public static final String SR_RETAIL_LOC = "retailerLoc";
    public static final String SR_ORDER_NO = "orderNo";
    public static final String SR_STATUS = "status";
    public static final String SR_PAY_TERMS = "payTerms";
    public static final String SR_DELIVERY_TYPE = "deliveryType";


    private HashMap hashMap;

    /**
     * The version is 9. Raising it makes SQLiteOpenHelper call onUpgrade on devices that hold an
     * older file.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 9);

    }

    /**
     * The tables reference each other only inside queries, so the order of the four create calls
     * does not matter. Each uses CREATE TABLE IF NOT EXISTS, so onUpgrade can call this again
     * without touching tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        onCreateWorkOrder(db);
        onCreateOfflineProduct(db);
        onCreateOfflineRetailer(db);
        onCreateOfflineSentList(db);
    }




    /**
     * onUpgrade drops nothing and keeps all rows. It recreates any missing table, then tries each
     * column addition in turn; each attempt is wrapped on its own so that one failure does not
     * stop the rest.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs first so that tables added in later versions exist before the ALTER statements run
        // against them.
        this.onCreate(db);
        // The onCreate call above already creates a new table with these columns, so the ALTER
        // raises a duplicate-column error there and the empty catch absorbs it. Only tables
        // created before a column existed actually gain it.
        if (newVersion > oldVersion) {
            try {
                db.execSQL("ALTER TABLE " + WORK_ORDER_TABLE
                        + " ADD COLUMN scheme TEXT");
            } catch (Exception e) {
            }
        }
        if (newVersion > oldVersion) {
            try {
                db.execSQL("ALTER TABLE " + OFFLINE_PRODUCT_TABLE
                        + " ADD COLUMN productLable TEXT");
            } catch (Exception e) {
            }
        }
        // Add Column MRP and expiry Date
        if (newVersion > oldVersion) {
            try {
                db.execSQL("ALTER TABLE " + WORK_ORDER_TABLE
                        + " ADD COLUMN " + PR_COLUMN_MRP + " TEXT");
            } catch (Exception e) {
            }
        }
        if (newVersion > oldVersion) {
            try {
                db.execSQL("ALTER TABLE " + WORK_ORDER_TABLE
                        + " ADD COLUMN " + PR_COLUMN_EXPIRY + " TEXT");
            } catch (Exception e) {
            }
        }
        // The offline product table receives the same MRP and expiry columns as the order-line
        // table, because getOfflineProductListByStockIdAndName and insertOfflineProductList read
        // and write both columns.
        if (newVersion > oldVersion) {
            try {
                db.execSQL("ALTER TABLE " + OFFLINE_PRODUCT_TABLE
                        + " ADD COLUMN " + PR_COLUMN_MRP + " TEXT");
            } catch (Exception e) {
            }
        }
        if (newVersion > oldVersion) {
            try {
                db.execSQL("ALTER TABLE " + OFFLINE_PRODUCT_TABLE
                        + " ADD COLUMN " + PR_COLUMN_EXPIRY + " TEXT");
            } catch (Exception e) {
            }
        }



    }

    /**
     * Builds the order-line DDL one column at a time. Any column added here must also get a
     * matching guarded ALTER in onUpgrade, or existing installs will never gain it.
     */
    public void onCreateWorkOrder(SQLiteDatabase db) {
        try {
            String query = "";
            query = "CREATE TABLE IF NOT EXISTS " + WORK_ORDER_TABLE + "("
                    + PR_COLUMN_ID + " INTEGER PRIMARY KEY,";

            // DEFAULT 0 gives lines inserted without a stockist the value 0 rather than NULL, so
            // stockId=0 filters still match them.
            query = query + PR_COLUMN_STOCK_ID + " INTEGER DEFAULT 0,";
            query = query + PR_COLUMN_PROD_ID + " INTEGER,";
            query = query + PR_COLUMN_PROD_NAME + " TEXT,";
            query = query + PR_COLUMN_COMPANY + " TEXT,";
            query = query + PR_COLUMN_LABLE + " TEXT,";
            query = query + PR_COLUMN_QUANTITY + " REAL,";
            query = query + PR_COLUMN_OFFER + " REAL,";
            query = query + PR_COLUMN_PTR + " REAL,";
            query = query + PR_COLUMN_AMOUNT + " REAL,";
            query = query + PR_COLUMN_SCHEME + " TEXT,";
            query = query + PR_COLUMN_REMARKS + " TEXT,";
            query = query + PR_COLUMN_CREATED + " DATETIME,";
            query = query + PR_COLUMN_STATUS + " TEXT,";
            query = query + PR_COLUMN_MRP + " TEXT,";
            query = query + PR_COLUMN_EXPIRY + " TEXT,";
            // insertProduct never sets the retailer columns. With these defaults its rows carry
            // retailerId 0 and isExternalRetailer 0, and a retailer query for the pair (0, 0)
            // returns them.
            query = query + PR_COLUMN_RETAILER_ID + " INTEGER DEFAULT 0,";
            query = query + PR_COLUMN_IS_EXTERNAL_RETAIL + " INTEGER DEFAULT 0,";
            query = query + PR_COLUMN_RETAILER_NAME + " TEXT,";
            query = query + PR_COLUMN_RETAILER_LOCATION + " TEXT,";
            query = query + PR_COLUMN_RETAILER_CONTACT + " TEXT)";

            // Any exception here, including a malformed statement, is swallowed, and the table is
            // not created. Later queries against it then throw from their rawQuery calls.
            db.execSQL(query);
        } catch (Exception e) {

        }
    }

    /**
     * No key column is declared, so several rows may share a productId. The name search returns
     * every row whose name matches.
     */
    public void onCreateOfflineProduct(SQLiteDatabase db) {
        try {
            String query = "";
            query = "CREATE TABLE IF NOT EXISTS " + OFFLINE_PRODUCT_TABLE + "("
                    + PR_COLUMN_PROD_ID + " INTEGER,";
            // The stockist id is stored on each row, so the table could hold several stockists at
            // once; getOfflineProductListByStockIdAndName filters on it.
            query = query + PR_COLUMN_STOCK_ID + " INTEGER DEFAULT 0,";
            query = query + PR_COLUMN_PROD_NAME + " TEXT,";
            query = query + PR_COLUMN_PTR + " REAL,";
            query = query + PR_COLUMN_LABLE + " TEXT,";
            query = query + PR_COLUMN_FLAG + " TEXT,";
            query = query + PR_COLUMN_SCHEME + " TEXT,";
            query = query + PR_COLUMN_FREE + " TEXT,";
            query = query + PR_COLUMN_COMPANY + " TEXT,";
            query = query + PR_COLUMN_QUANTITY + " REAL,";
            query = query + PR_COLUMN_MRP + " TEXT,";
            query = query + PR_COLUMN_EXPIRY + " TEXT,";
            query = query + PR_COLUMN_CREATED + " DATETIME,";
            query = query + PR_COLUMN_STATUS + " TEXT)";

            db.execSQL(query);
        } catch (Exception e) {

        }
    }
    /**
     * id is an ordinary INTEGER column here, not a key. Uniqueness comes only from
     * insertOfflineRetailerList checking getOfflineRetailerIsExist before it inserts.
     */
    public void onCreateOfflineRetailer(SQLiteDatabase db) {
        try {
            String query = "";
            query = "CREATE TABLE IF NOT EXISTS " + OFFLINE_RETAILER_TABLE + "("
                    + RR_COLUMN_ID + " INTEGER, ";
            query = query + RR_COLUMN_NAME + " TEXT,";
            query = query + RR_COLUMN_DISTRICT + " TEXT,";
            query = query + RR_COLUMN_ELOCATION + " TEXT,";
            query = query + RR_COLUMN_RTYPE + " TEXT,";
            query = query + RR_COLUMN_ADDRESS + " TEXT,";
            query = query + RR_COLUMN_ADDRESS1 + " TEXT,";
            query = query + RR_COLUMN_ADDRESS2 + " TEXT,";
            query = query + RR_COLUMN_MOBILE + " TEXT,";
            query = query + RR_COLUMN_PNAME + " TEXT,";
            query = query + RR_COLUMN_OWNER + " TEXT,";
            query = query + RR_COLUMN_CONTNO + " TEXT,";
            query = query + RR_COLUMN_USERNAME + " TEXT,";
            query = query + RR_COLUMN_STATUS + " TEXT,";
            query = query + RR_COLUMN_REGDATE + " TEXT,";
            query = query + RR_COLUMN_STATE + " TEXT)";

            db.execSQL(query);
        } catch (Exception e) {

        }
    }
    /**
     * Holds one summary per sent order: the four id columns identify the order, and the text
     * columns carry what getOfflineSentList hands back.
     */
    public void onCreateOfflineSentList(SQLiteDatabase db) {
        try {
            String query = "";
            query = "CREATE TABLE IF NOT EXISTS " + OFFLINE_SENT_TABLE + "("
                    +SR_IS_EXTERNAL_RETAILER+" INTEGER,";
            query = query + SR_RETAIL_ID + " INTEGER,";
            query = query + SR_STOCKIST_ID + " INTEGER,";
            query = query + SR_SALESMAN_ID + " INTEGER,";
            query = query + SR_RETAIL_NAME + " TEXT,";
            query = query + SR_CONTACT_NO + " TEXT,";
            query = query + SR_RETAIL_LOC + " TEXT,";
            query = query + SR_ORDER_NO + " TEXT,";
            query = query + SR_STATUS + " TEXT,";
            query = query + SR_PAY_TERMS + " TEXT,";
            query = query + SR_DELIVERY_TYPE + " TEXT)";

            db.execSQL(query);
        } catch (Exception e) {

        }
    }

    /**
     * getReadableDatabase opens the database if it is closed, so this call may open a connection
     * only to close it. Afterwards the helper reopens the database on the next get call.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
    /**
     * Empties all four tables but keeps their schema, so the helper can be used again straight
     * away without onCreate running.
     */
    public void deleteAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(WORK_ORDER_TABLE, null, null);
        db.delete(OFFLINE_RETAILER_TABLE, null, null);
        db.delete(OFFLINE_PRODUCT_TABLE, null, null);
        db.delete(OFFLINE_SENT_TABLE, null, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Inserts a SAVE line for the stockist with no retailer data. Remarks is left NULL, and the
     * line's id is assigned by SQLite.
     */
    public boolean insertProduct(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PR_COLUMN_STOCK_ID, product.getStockId());
        contentValues.put(PR_COLUMN_PROD_ID, product.getProductId());
        contentValues.put(PR_COLUMN_PROD_NAME, product.getProductName());
        contentValues.put(PR_COLUMN_COMPANY, product.getCompany());
        contentValues.put(PR_COLUMN_LABLE, product.getLable());
        contentValues.put(PR_COLUMN_SCHEME, product.getScheme());
        // toPlainString keeps the text free of exponent notation. For example, a BigDecimal that
        // prints as 1E+3 is stored as "1000", which SQLite reads back as a number.
        contentValues.put(PR_COLUMN_QUANTITY, Constants.roundAmount(product.getQuantity()).toPlainString());
        contentValues.put(PR_COLUMN_OFFER, Constants.roundAmount(product.getOffer()).toPlainString());
        contentValues.put(PR_COLUMN_PTR, Constants.roundAmount(product.getPtr()).toPlainString());
        contentValues.put(PR_COLUMN_AMOUNT, Constants.roundAmount(product.getAmount()).toPlainString());
        // The timestamp puts the new line first in the readers that sort by createdDate DESC.
        contentValues.put(PR_COLUMN_CREATED, getDateTime());

        contentValues.put(PR_COLUMN_MRP, product.getMRP());
        contentValues.put(PR_COLUMN_EXPIRY, product.getExpiry());

        contentValues.put(PR_COLUMN_STATUS, "SAVE");
        db.insert(WORK_ORDER_TABLE, null, contentValues);

        if (db != null && db.isOpen()) {
            db.close();
        }

        // Returns true whatever db.insert reports. Callers cannot tell from this value whether a
        // row was written.
        return true;
    }

    /**
     * Same as insertProduct, but it also stores the retailer id, name, contact, location and
     * external flag. Lines written here therefore show up in the retailer-keyed readers and in the
     * groups of getAllOrderGroupByRetailer.
     */
    public boolean insertProductFromSalesman(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PR_COLUMN_STOCK_ID, product.getStockId());
        contentValues.put(PR_COLUMN_PROD_ID, product.getProductId());
        contentValues.put(PR_COLUMN_PROD_NAME, product.getProductName());
        contentValues.put(PR_COLUMN_COMPANY, product.getCompany());
        contentValues.put(PR_COLUMN_LABLE, product.getLable());
        contentValues.put(PR_COLUMN_SCHEME, product.getScheme());
        contentValues.put(PR_COLUMN_QUANTITY, Constants.roundAmount(product.getQuantity()).toPlainString());
        contentValues.put(PR_COLUMN_OFFER, Constants.roundAmount(product.getOffer()).toPlainString());
        contentValues.put(PR_COLUMN_PTR, Constants.roundAmount(product.getPtr()).toPlainString());
        contentValues.put(PR_COLUMN_AMOUNT, Constants.roundAmount(product.getAmount()).toPlainString());
        contentValues.put(PR_COLUMN_CREATED, getDateTime());

        contentValues.put(PR_COLUMN_STATUS, "SAVE");

        contentValues.put(PR_COLUMN_MRP, product.getMRP());
        contentValues.put(PR_COLUMN_EXPIRY, product.getExpiry());



        contentValues.put(PR_COLUMN_RETAILER_ID, product.getRetailerId());
        contentValues.put(PR_COLUMN_RETAILER_NAME, product.getRetailerName());
        contentValues.put(PR_COLUMN_RETAILER_CONTACT, product.getRetailerContact());
        contentValues.put(PR_COLUMN_RETAILER_LOCATION, product.getRetailerLocation());
        contentValues.put(PR_COLUMN_IS_EXTERNAL_RETAIL, product.getIsExternalRetailer());



        db.insert(WORK_ORDER_TABLE, null, contentValues);

        if (db != null && db.isOpen()) {
            db.close();
        }

        return true;
    }

    /**
     * Overwrites the product fields, remarks, MRP and expiry of one line. It does not change
     * status, stockId or the retailer columns. It returns the number of rows changed: 0 when no
     * line matches both id and stockId, and at most 1 because id is the primary key.
     */
    public Integer updateProduct(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PR_COLUMN_PROD_ID, product.getProductId());
        contentValues.put(PR_COLUMN_PROD_NAME, product.getProductName());
        contentValues.put(PR_COLUMN_COMPANY, product.getCompany());
        contentValues.put(PR_COLUMN_LABLE, product.getLable());
        contentValues.put(PR_COLUMN_SCHEME, product.getScheme());
        contentValues.put(PR_COLUMN_QUANTITY, Constants.roundAmount(product.getQuantity()).toPlainString());
        contentValues.put(PR_COLUMN_OFFER, Constants.roundAmount(product.getOffer()).toPlainString());
        contentValues.put(PR_COLUMN_PTR, Constants.roundAmount(product.getPtr()).toPlainString());
        contentValues.put(PR_COLUMN_AMOUNT, Constants.roundAmount(product.getAmount()).toPlainString());
        contentValues.put(PR_COLUMN_REMARKS, product.getRemarks());
        contentValues.put(PR_COLUMN_MRP, product.getMRP());
        contentValues.put(PR_COLUMN_EXPIRY, product.getExpiry());
        // Refreshing createdDate moves the edited line to the top of the lists sorted by
        // createdDate DESC.
        contentValues.put(PR_COLUMN_CREATED, getDateTime());

        // The stockId condition means an id from another stockist's line changes nothing. The
        // method then returns 0 instead of editing the wrong order.
        Integer vals = db.update(WORK_ORDER_TABLE, contentValues, PR_COLUMN_ID + "=" + product.getId() + " AND " + PR_COLUMN_STOCK_ID + "=" + product.getStockId(), null);

        if (db != null && db.isOpen()) {
            db.close();
        }

        return vals;

    }

    /**
     * The update counterpart of insertProductFromSalesman. It also rewrites the retailer columns,
     * so a line can be moved to a different retailer by passing new retailer values.
     */
    public Integer updateProductFromSalesman(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PR_COLUMN_PROD_ID, product.getProductId());
        contentValues.put(PR_COLUMN_PROD_NAME, product.getProductName());
        contentValues.put(PR_COLUMN_COMPANY, product.getCompany());
        contentValues.put(PR_COLUMN_LABLE, product.getLable());
        contentValues.put(PR_COLUMN_SCHEME, product.getScheme());
        contentValues.put(PR_COLUMN_QUANTITY, Constants.roundAmount(product.getQuantity()).toPlainString());
        contentValues.put(PR_COLUMN_OFFER, Constants.roundAmount(product.getOffer()).toPlainString());
        contentValues.put(PR_COLUMN_PTR, Constants.roundAmount(product.getPtr()).toPlainString());
        contentValues.put(PR_COLUMN_AMOUNT, Constants.roundAmount(product.getAmount()).toPlainString());
        contentValues.put(PR_COLUMN_REMARKS, product.getRemarks());
        contentValues.put(PR_COLUMN_CREATED, getDateTime());

        contentValues.put(PR_COLUMN_MRP, product.getMRP());
        contentValues.put(PR_COLUMN_EXPIRY, product.getExpiry());

        contentValues.put(PR_COLUMN_RETAILER_ID, product.getRetailerId());
        contentValues.put(PR_COLUMN_RETAILER_NAME, product.getRetailerName());
        contentValues.put(PR_COLUMN_RETAILER_CONTACT, product.getRetailerContact());
        contentValues.put(PR_COLUMN_RETAILER_LOCATION, product.getRetailerLocation());
        contentValues.put(PR_COLUMN_IS_EXTERNAL_RETAIL, product.getIsExternalRetailer());

        Integer vals = db.update(WORK_ORDER_TABLE, contentValues, PR_COLUMN_ID + "=" + product.getId() + " AND " + PR_COLUMN_STOCK_ID + "=" + product.getStockId(), null);

        if (db != null && db.isOpen()) {
            db.close();
        }

        return vals;

    }

    /**
     * Marks every line of the stockist as SEND, whatever its retailer. After this the
     * SAVE-filtered readers, sums and counts no longer see those lines, but the rows stay in the
     * table and still appear in getAllOrderGroupByRetailer with status SEND.
     */
    public Integer updateAllProductSendStatus(Integer stockId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(PR_COLUMN_STATUS, "SEND");
        contentValues.put(PR_COLUMN_CREATED, getDateTime());

        Integer vals = db.update(WORK_ORDER_TABLE, contentValues, PR_COLUMN_STOCK_ID + "=" + stockId, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return vals;
    }

    /**
     * Deletes the line with that local id, whatever its stockist or status. It returns the number
     * of rows removed, 0 or 1.
     */
    public Integer deleteProduct(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();


        Integer vals = db.delete(WORK_ORDER_TABLE, "id=" + id, null);

        if (db != null && db.isOpen()) {
            db.close();
        }

        return vals;
    }

    /**
     * Removes the stockist's lines of every status, both SAVE and SEND, and returns how many were
     * deleted.
     */
    public Integer deleteAllProductByStockId(Integer stockId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Integer vals = db.delete(WORK_ORDER_TABLE, PR_COLUMN_STOCK_ID + "=" + stockId, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return vals;
    }

    /**
     * Both values must match, so lines with the same retailer id but the other external flag are
     * left in place.
     */
    public Integer deleteAllProductByRetailerId(Integer retailerId, Integer isExternalRetailer) {
        SQLiteDatabase db = this.getWritableDatabase();
        Integer vals = db.delete(WORK_ORDER_TABLE,
                PR_COLUMN_RETAILER_ID + "=" + retailerId + " AND " + PR_COLUMN_IS_EXTERNAL_RETAIL + "=" + isExternalRetailer,
                null);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return vals;
    }

    /**
     * Builds one Order per distinct group of retailer id, external flag, name, status, stockist,
     * location and contact across all order lines, whatever their status.
     */
    public List<Order> getAllOrderGroupByRetailer() {
        List<Order> array_list = new ArrayList<Order>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Three correlated subqueries run per group. PR_OFFLINE_QUEUE counts sent-queue rows with
        // the same retailer, stockist and flag. PR_TOTAL_COUNT counts lines with a non-NULL
        // amount, and PR_TOTAL_AMOUNT sums those amounts, over all lines with the same retailer,
        // stockist and flag. These two ignore status, so a SAVE group and a SEND group of the same
        // retailer report the same totals. Example: lines of 100, 50 and 25 for retailer 5 of
        // stockist 2, all SAVE, give one Order with qty "3" and amount "175".
        String query = "SELECT " +
                "(SELECT COUNT(ST."+SR_RETAIL_ID+") FROM "+OFFLINE_SENT_TABLE+" ST WHERE ST."+SR_RETAIL_ID+ "=WD." + PR_COLUMN_RETAILER_ID +
                " AND ST."+SR_STOCKIST_ID+"=WD." + PR_COLUMN_STOCK_ID +" AND ST."+SR_IS_EXTERNAL_RETAILER+"=WD." + PR_COLUMN_IS_EXTERNAL_RETAIL + " ) " +
                "AS PR_OFFLINE_QUEUE, " +
                "(SELECT COUNT(" + PR_COLUMN_AMOUNT + ") FROM " + WORK_ORDER_TABLE + " SUB " +
                "WHERE SUB." + PR_COLUMN_RETAILER_ID + "=WD." + PR_COLUMN_RETAILER_ID + " AND " +
                "SUB." + PR_COLUMN_STOCK_ID + "=WD." + PR_COLUMN_STOCK_ID + " AND " +
                "SUB." + PR_COLUMN_IS_EXTERNAL_RETAIL + "=WD." + PR_COLUMN_IS_EXTERNAL_RETAIL + " ) " +
                "AS PR_TOTAL_COUNT, " +
                "(SELECT SUM(" + PR_COLUMN_AMOUNT + ") FROM " + WORK_ORDER_TABLE + " SUB " +
                "WHERE SUB." + PR_COLUMN_RETAILER_ID + "=WD." + PR_COLUMN_RETAILER_ID + " AND " +
                "SUB." + PR_COLUMN_STOCK_ID + "=WD." + PR_COLUMN_STOCK_ID + " AND " +
                "SUB." + PR_COLUMN_IS_EXTERNAL_RETAIL + "=WD." + PR_COLUMN_IS_EXTERNAL_RETAIL + " ) " +
                "AS PR_TOTAL_AMOUNT, " +
                PR_COLUMN_RETAILER_ID + "," + PR_COLUMN_IS_EXTERNAL_RETAIL + "," + PR_COLUMN_RETAILER_NAME + ","
                + PR_COLUMN_STATUS + "," + PR_COLUMN_STOCK_ID + "," + PR_COLUMN_RETAILER_LOCATION + "," + PR_COLUMN_RETAILER_CONTACT +
                " FROM " + WORK_ORDER_TABLE + " WD " +
                "GROUP BY "
                + PR_COLUMN_RETAILER_ID + "," + PR_COLUMN_IS_EXTERNAL_RETAIL + "," +
                PR_COLUMN_RETAILER_NAME + "," + PR_COLUMN_STATUS + "," + PR_COLUMN_STOCK_ID + "," + PR_COLUMN_RETAILER_LOCATION + "," + PR_COLUMN_RETAILER_CONTACT;
        // Rows are read until isAfterLast, so an empty result gives an empty list.
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Order order = new Order();
            // The integer id is read with getString, so it reaches Order as text such as "5".
            order.setRetailerId(cursor.getString(cursor.getColumnIndex(PR_COLUMN_RETAILER_ID)));
            order.setStockistId(cursor.getString(cursor.getColumnIndex(PR_COLUMN_STOCK_ID)));
            order.setIsExternalRetailer(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_IS_EXTERNAL_RETAIL)));
            // This is the count of matching sent-queue rows, not a boolean. 0 means nothing is
            // queued for that retailer and stockist; insertOfflineSentList keeps it at 1 or less
            // for a single salesman.
            order.setIsDataInSentTable(cursor.getInt(cursor.getColumnIndex("PR_OFFLINE_QUEUE")));

            order.setRetailerName(cursor.getString(cursor.getColumnIndex(PR_COLUMN_RETAILER_NAME)));
            order.setStatus(cursor.getString(cursor.getColumnIndex(PR_COLUMN_STATUS)));
            order.setAmount(cursor.getString(cursor.getColumnIndex("PR_TOTAL_AMOUNT")));
            // qty holds the number of lines in the group, not the sum of their quantities.
            order.setQty(cursor.getString(cursor.getColumnIndex("PR_TOTAL_COUNT")));


            order.setRetailerLoc(cursor.getString(cursor.getColumnIndex(PR_COLUMN_RETAILER_LOCATION)));
            order.setContactNo(cursor.getString(cursor.getColumnIndex(PR_COLUMN_RETAILER_CONTACT)));
            array_list.add(order);
            cursor.moveToNext();
        }
        cursor.close();
        if (db != null && db.isOpen()) {
            db.close();
        }
        return array_list;
    }

    /**
     * Returns the stockist's SAVE lines, newest first, each mapped into a fresh Product. A
     * stockist with no saved lines gives an empty list.
     */
    public List<Product> getAllProductByStockId(Integer StockId) {
        List<Product> array_list = new ArrayList<Product>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORK_ORDER_TABLE + " WHERE " + PR_COLUMN_STOCK_ID + "=" + StockId +
                " AND " + PR_COLUMN_STATUS + "='SAVE'" + " ORDER BY " + PR_COLUMN_CREATED + " DESC";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Product product = new Product();
            product.setId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_ID)));
            product.setStockId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_STOCK_ID)));
            product.setProductId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_PROD_ID)));
            product.setProductName(cursor.getString(cursor.getColumnIndex(PR_COLUMN_PROD_NAME)));
            product.setCompany(cursor.getString(cursor.getColumnIndex(PR_COLUMN_COMPANY)));
            product.setLable(cursor.getString(cursor.getColumnIndex(PR_COLUMN_LABLE)));
            product.setScheme(cursor.getString(cursor.getColumnIndex(PR_COLUMN_SCHEME)));
            // Quantity, ptr and amount are read as float and widened into BigDecimal. Values such
            // as 12.5 come back exact, but a value such as 0.1 carries float rounding digits.
            product.setQuantity(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_QUANTITY))));
            // Offer alone is read as text and parsed by BigDecimal's string constructor, so it
            // keeps the decimal digits that were written, for example "2.50".
            product.setOffer(new BigDecimal(cursor.getString(cursor.getColumnIndex(PR_COLUMN_OFFER))));
            product.setPtr(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_PTR))));
            product.setAmount(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_AMOUNT))));
            product.setCreatedDate(cursor.getString(cursor.getColumnIndex(PR_COLUMN_CREATED)));
            product.setStatus(cursor.getString(cursor.getColumnIndex(PR_COLUMN_STATUS)));
            product.setRemarks(cursor.getString(cursor.getColumnIndex(PR_COLUMN_REMARKS)));
            product.setMRP(cursor.getString(cursor.getColumnIndex(PR_COLUMN_MRP)));
            product.setExpiry(cursor.getString(cursor.getColumnIndex(PR_COLUMN_EXPIRY)));
            array_list.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        if (db != null && db.isOpen()) {
            db.close();
        }
        return array_list;
    }

    /**
     * Like getAllProductByStockId, but it selects by the retailer id and external-flag pair. It
     * also fills the retailer fields of each Product, which the stockist version does not.
     */
    public List<Product> getAllProductByRetailerId(Integer retailerId, Integer isExternalRetailer) {
        List<Product> array_list = new ArrayList<Product>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORK_ORDER_TABLE + " WHERE " +
                PR_COLUMN_RETAILER_ID + "=" + retailerId + " AND " +
                PR_COLUMN_IS_EXTERNAL_RETAIL + "=" + isExternalRetailer + " AND " +
                PR_COLUMN_STATUS + "='SAVE'" + " ORDER BY " + PR_COLUMN_CREATED + " DESC";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Product product = new Product();
            product.setId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_ID)));
            product.setStockId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_STOCK_ID)));
            product.setProductId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_PROD_ID)));
            product.setProductName(cursor.getString(cursor.getColumnIndex(PR_COLUMN_PROD_NAME)));
            product.setCompany(cursor.getString(cursor.getColumnIndex(PR_COLUMN_COMPANY)));
            product.setLable(cursor.getString(cursor.getColumnIndex(PR_COLUMN_LABLE)));
            product.setScheme(cursor.getString(cursor.getColumnIndex(PR_COLUMN_SCHEME)));
            product.setQuantity(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_QUANTITY))));
            product.setOffer(new BigDecimal(cursor.getString(cursor.getColumnIndex(PR_COLUMN_OFFER))));
            product.setPtr(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_PTR))));
            product.setAmount(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_AMOUNT))));
            product.setCreatedDate(cursor.getString(cursor.getColumnIndex(PR_COLUMN_CREATED)));
            product.setStatus(cursor.getString(cursor.getColumnIndex(PR_COLUMN_STATUS)));
            product.setRemarks(cursor.getString(cursor.getColumnIndex(PR_COLUMN_REMARKS)));
            product.setMRP(cursor.getString(cursor.getColumnIndex(PR_COLUMN_MRP)));
            product.setExpiry(cursor.getString(cursor.getColumnIndex(PR_COLUMN_EXPIRY)));

            product.setRetailerName(cursor.getString(cursor.getColumnIndex(PR_COLUMN_RETAILER_NAME)));
            product.setRetailerContact(cursor.getString(cursor.getColumnIndex(PR_COLUMN_RETAILER_CONTACT)));
            product.setRetailerLocation(cursor.getString(cursor.getColumnIndex(PR_COLUMN_RETAILER_LOCATION)));
            product.setRetailerId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_RETAILER_ID)));
            product.setIsExternalRetailer(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_IS_EXTERNAL_RETAIL)));


            array_list.add(product);
            cursor.moveToNext();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return array_list;
    }

    /**
     * Looks up the SAVE line for a product within a stockist's order. It returns null when there
     * is none. When several lines match, each match overwrites the previous one in the loop, so
     * the last row the cursor yields is returned.
     */
    public Product getProductByProductIdAndStockId(Integer productId, Integer stockId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORK_ORDER_TABLE + " WHERE " + PR_COLUMN_PROD_ID + "=" + productId +
                " AND " + PR_COLUMN_STOCK_ID + "=" + stockId +
                " AND " + PR_COLUMN_STATUS + "='SAVE'";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        Product product = null;
        while (!cursor.isAfterLast()) {
            product = new Product();
            product.setId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_ID)));
            product.setStockId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_STOCK_ID)));
            product.setProductId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_PROD_ID)));
            product.setProductName(cursor.getString(cursor.getColumnIndex(PR_COLUMN_PROD_NAME)));
            product.setCompany(cursor.getString(cursor.getColumnIndex(PR_COLUMN_COMPANY)));
            product.setLable(cursor.getString(cursor.getColumnIndex(PR_COLUMN_LABLE)));
            product.setScheme(cursor.getString(cursor.getColumnIndex(PR_COLUMN_SCHEME)));
            product.setQuantity(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_QUANTITY))));
            product.setOffer(new BigDecimal(cursor.getString(cursor.getColumnIndex(PR_COLUMN_OFFER))));
            product.setPtr(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_PTR))));
            product.setAmount(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_AMOUNT))));
            product.setCreatedDate(cursor.getString(cursor.getColumnIndex(PR_COLUMN_CREATED)));
            product.setStatus(cursor.getString(cursor.getColumnIndex(PR_COLUMN_STATUS)));
            product.setRemarks(cursor.getString(cursor.getColumnIndex(PR_COLUMN_REMARKS)));

            product.setMRP(cursor.getString(cursor.getColumnIndex(PR_COLUMN_MRP)));
            product.setExpiry(cursor.getString(cursor.getColumnIndex(PR_COLUMN_EXPIRY)));

            cursor.moveToNext();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return product;
    }

    /**
     * The retailer-keyed form of the lookup above, with the same rules: null on no match, last row
     * on several. The retailer columns of the returned Product are not filled.
     */
    public Product getProductByProductIdAndRetailerId(Integer productId, Integer retailerId, Integer isExternalRetailer) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORK_ORDER_TABLE + " WHERE " + PR_COLUMN_PROD_ID + "=" + productId +
                " AND " + PR_COLUMN_RETAILER_ID + "=" + retailerId +
                " AND " + PR_COLUMN_IS_EXTERNAL_RETAIL + "=" + isExternalRetailer +
                " AND " + PR_COLUMN_STATUS + "='SAVE'";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        Product product = null;
        while (!cursor.isAfterLast()) {
            product = new Product();
            product.setId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_ID)));
            product.setStockId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_STOCK_ID)));
            product.setProductId(cursor.getInt(cursor.getColumnIndex(PR_COLUMN_PROD_ID)));
            product.setProductName(cursor.getString(cursor.getColumnIndex(PR_COLUMN_PROD_NAME)));
            product.setCompany(cursor.getString(cursor.getColumnIndex(PR_COLUMN_COMPANY)));
            product.setLable(cursor.getString(cursor.getColumnIndex(PR_COLUMN_LABLE)));
            product.setScheme(cursor.getString(cursor.getColumnIndex(PR_COLUMN_SCHEME)));
            product.setQuantity(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_QUANTITY))));
            product.setOffer(new BigDecimal(cursor.getString(cursor.getColumnIndex(PR_COLUMN_OFFER))));
            product.setPtr(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_PTR))));
            product.setAmount(new BigDecimal(cursor.getFloat(cursor.getColumnIndex(PR_COLUMN_AMOUNT))));
            product.setCreatedDate(cursor.getString(cursor.getColumnIndex(PR_COLUMN_CREATED)));
            product.setStatus(cursor.getString(cursor.getColumnIndex(PR_COLUMN_STATUS)));
            product.setRemarks(cursor.getString(cursor.getColumnIndex(PR_COLUMN_REMARKS)));

            product.setMRP(cursor.getString(cursor.getColumnIndex(PR_COLUMN_MRP)));
            product.setExpiry(cursor.getString(cursor.getColumnIndex(PR_COLUMN_EXPIRY)));

            cursor.moveToNext();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return product;
    }

    /**
     * Total amount of the stockist's SAVE lines. The aggregate yields a single row, so the loop
     * body runs once. Any exception is logged, the total falls back to 0, and the result is then
     * passed through Constants.roundAmount.
     */
    public BigDecimal getProductSumByStockId(Integer StockId) {
        BigDecimal total = new BigDecimal("0");
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT SUM(" + PR_COLUMN_AMOUNT + ") FROM " + WORK_ORDER_TABLE +
                    " WHERE " + PR_COLUMN_STOCK_ID + "=" + StockId +
                    " AND " + PR_COLUMN_STATUS + "='SAVE'" +
                    " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // getDouble widens the summed value into BigDecimal. This replaces the initial
                // zero with whatever the single aggregate row holds.
                total = new BigDecimal(cursor.getDouble(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e("@getProductSumByStockId", e.getMessage());
            total = new BigDecimal("0");
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundAmount(total);
    }

    /**
     * The retailer-pair form of getProductSumByStockId, with the same single-row read and the same
     * fallback to 0 on exceptions.
     */
    public BigDecimal getProductSumByRetailerId(Integer retailerId, Integer isExternalRetailer) {
        BigDecimal total = new BigDecimal("0");
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT SUM(" + PR_COLUMN_AMOUNT + ") FROM " + WORK_ORDER_TABLE +
                    " WHERE " + PR_COLUMN_RETAILER_ID + "=" + retailerId +
                    " AND " + PR_COLUMN_IS_EXTERNAL_RETAIL + "=" + isExternalRetailer +
                    " AND " + PR_COLUMN_STATUS + "='SAVE'" +
                    " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                total = new BigDecimal(cursor.getDouble(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e("@getProductSumByReId", e.getMessage());
            total = new BigDecimal("0");
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundAmount(total);
    }

    /**
     * Counts the stockist's SAVE lines whose quantity is not NULL. The result is the number of
     * distinct line entries, returned as a BigDecimal through Constants.roundAmount.
     */
    public BigDecimal getProductTypeCountByStockId(Integer StockId) {
        BigDecimal count = new BigDecimal("0");
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT count(" + PR_COLUMN_QUANTITY + ") FROM " + WORK_ORDER_TABLE +
                    " WHERE " + PR_COLUMN_STOCK_ID + "=" + StockId +
                    " AND " + PR_COLUMN_STATUS + "='SAVE'" +
                    " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = new BigDecimal(cursor.getDouble(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e("getProductCountyStockId", e.getMessage());
            count = new BigDecimal("0");
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundAmount(count);
    }

    /**
     * The retailer-pair form of the line count above. It likewise counts SAVE lines with a
     * non-NULL quantity.
     */
    public BigDecimal getProductTypeCountByRetailerId(Integer retailerId, Integer isExternalRetailer) {
        BigDecimal count = new BigDecimal("0");
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT count(" + PR_COLUMN_QUANTITY + ") FROM " + WORK_ORDER_TABLE +
                    " WHERE " + PR_COLUMN_RETAILER_ID + "=" + retailerId +
                    " AND " + PR_COLUMN_IS_EXTERNAL_RETAIL + "=" + isExternalRetailer +
                    " AND " + PR_COLUMN_STATUS + "='SAVE'" +
                    " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = new BigDecimal(cursor.getDouble(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e("getProdTypeCountByRetId", e.getMessage());
            count = new BigDecimal("0");
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundAmount(count);
    }

    /**
     * Unlike the count methods, this one sums the quantity column. For example, lines with
     * quantities 2, 3 and 5 return 10, while getProductTypeCountByStockId returns 3 for the same
     * lines.
     */
    public BigDecimal getProductTotalCountByStockId(Integer StockId) {
        BigDecimal count = new BigDecimal("0");
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT SUM(" + PR_COLUMN_QUANTITY + ") FROM " + WORK_ORDER_TABLE +
                    " WHERE " + PR_COLUMN_STOCK_ID + "=" + StockId +
                    " AND " + PR_COLUMN_STATUS + "='SAVE'" +
                    " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = new BigDecimal(cursor.getDouble(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e("getProductCountyStockId", e.getMessage());
            count = new BigDecimal("0");
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundAmount(count);
    }

    /**
     * Counts every order line whatever its stockist, retailer or status, and narrows the long from
     * queryNumEntries to int.
     */
    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, WORK_ORDER_TABLE);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return numRows;
    }

    /**
     * The zero-padded, largest-unit-first layout makes text order match time order. Timestamps are
     * taken to the second, so lines written within the same second sort in no defined order among
     * themselves.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }


    /**
     * Starts from an empty Retailer, so an unknown id returns a blank object rather than null. If
     * several rows share the id, the last row the cursor yields wins.
     */
    public Retailer getOfflineRetailerById(Integer id) {
        Retailer retailer = new Retailer();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM "+OFFLINE_RETAILER_TABLE+" WHERE "+RR_COLUMN_ID+" = " + id,null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            retailer = new Retailer();
            retailer.setRetailerId(res.getInt(res.getColumnIndex(RR_COLUMN_ID)));
            retailer.setName(res.getString(res.getColumnIndex(RR_COLUMN_NAME)));
            retailer.setRetailerLoc(res.getString(res.getColumnIndex(RR_COLUMN_ELOCATION)));
            // Both the location and the exact location are filled from the elocation column.
            retailer.setExactLocation(res.getString(res.getColumnIndex(RR_COLUMN_ELOCATION)));
            retailer.setPharmaName(res.getString(res.getColumnIndex(RR_COLUMN_PNAME)));
            retailer.setContactNo(res.getString(res.getColumnIndex(RR_COLUMN_CONTNO)));

            res.moveToNext();
        }
        if (res != null) {
            res.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }

        return retailer;
    }

    public List<Retailer> getOfflineRetailerListByName(String name) {
        // Doubling single quotes keeps a name such as O'Neil inside the SQL string literal; the
        // name is spliced straight into the LIKE patterns.
        name = name.replace("'", "''");
        // First word is matched against the name, second against the location
        String[] nameArr = name.split(" ");
        // Each part defaults to an empty string when the split gives fewer words. A name with no
        // space therefore leaves name2 empty, and the third condition becomes a plain name-prefix
        // test.
        String name1 = "";
        String name2 = "";
        try {
            name1 = nameArr[0];
        } catch (Exception e) {}
        try {
            name2 = nameArr[1];
        } catch (Exception e) {}
        List<Retailer> offRetailers = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Example: the search "abc xyz" matches a name starting with "abc xyz", or a location
        // containing "abc xyz", or a name starting with "abc" together with a location containing
        // "xyz". An empty pattern '%%' matches any non-NULL location.
        Cursor res = db.rawQuery("SELECT * FROM "+OFFLINE_RETAILER_TABLE+" WHERE "+RR_COLUMN_NAME+" LIKE '"+ name +"%' OR "+ RR_COLUMN_ELOCATION +" LIKE '%"+ name +"%' OR ("+ RR_COLUMN_NAME + " LIKE '" + name1 + "%' AND "+ RR_COLUMN_ELOCATION +" LIKE '%" + name2 +"%')",null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            Retailer retailer = new Retailer();
            retailer.setRetailerId(res.getInt(res.getColumnIndex(RR_COLUMN_ID)));
            retailer.setName(res.getString(res.getColumnIndex(RR_COLUMN_NAME)));
            retailer.setRetailerLoc(res.getString(res.getColumnIndex(RR_COLUMN_ELOCATION)));
            retailer.setExactLocation(res.getString(res.getColumnIndex(RR_COLUMN_ELOCATION)));

            retailer.setPharmaName(res.getString(res.getColumnIndex(RR_COLUMN_PNAME)));
            retailer.setContactNo(res.getString(res.getColumnIndex(RR_COLUMN_CONTNO)));

            offRetailers.add(retailer);
            res.moveToNext();
        }
        if (res != null) {
            res.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }

        return offRetailers;
    }

    /**
     * Prefix-matches product names within one stockist's offline catalogue, quoting the name the
     * same way as the retailer search. The method fills only the fields that the offline table
     * holds.
     */
    public List<Product> getOfflineProductListByStockIdAndName(int stockId, String name) {
        name = name.replace("'", "''");
        List<Product> offProducts = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM "+OFFLINE_PRODUCT_TABLE+" WHERE "+PR_COLUMN_STOCK_ID+"="+ stockId +" AND "+ PR_COLUMN_PROD_NAME +" LIKE '"+ name +"%' ",null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            Product product = new Product();
            product.setProductId(res.getInt(res.getColumnIndex(PR_COLUMN_PROD_ID)));
            product.setProductName(res.getString(res.getColumnIndex(PR_COLUMN_PROD_NAME)));
            product.setScheme(res.getString(res.getColumnIndex(PR_COLUMN_SCHEME)));
            product.setCompany(res.getString(res.getColumnIndex(PR_COLUMN_COMPANY)));
            // ptr is read as text into ptrStr, and a numeric ptr is added below only when the
            // column is not NULL. The quantity column goes into qoh as text, not into quantity.
            product.setPtrStr(res.getString(res.getColumnIndex(PR_COLUMN_PTR)));
            product.setQoh(res.getString(res.getColumnIndex(PR_COLUMN_QUANTITY)));
            product.setLable(res.getString(res.getColumnIndex(PR_COLUMN_LABLE)));

            product.setMRP(res.getString(res.getColumnIndex(PR_COLUMN_MRP)));
            product.setExpiry(res.getString(res.getColumnIndex(PR_COLUMN_EXPIRY)));

            // The BigDecimal string constructor throws NumberFormatException on text that is not a
            // number; only the NULL case is skipped here.
            if (product.getPtrStr() != null) {
                product.setPtr(new BigDecimal(product.getPtrStr()));
            }

            offProducts.add(product);

            res.moveToNext();
        }
        if (res != null) {
            res.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }

        return offProducts;
    }
    /**
     * Returns every queued row in cursor order, with no filter and no sorting.
     */
    public List<OfflineSent> getOfflineSentList() {
        List<OfflineSent> offlineSentList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM "+OFFLINE_SENT_TABLE,null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            OfflineSent offlineSent = new OfflineSent();
            offlineSent.setIsExternalRetailer(res.getInt(res.getColumnIndex(SR_IS_EXTERNAL_RETAILER)));
            offlineSent.setRetailerId(res.getInt(res.getColumnIndex(SR_RETAIL_ID)));
            offlineSent.setStockistId(res.getInt(res.getColumnIndex(SR_STOCKIST_ID)));
            offlineSent.setSalesmanId(res.getInt(res.getColumnIndex(SR_SALESMAN_ID)));
            offlineSent.setRetailerName(res.getString(res.getColumnIndex(SR_RETAIL_NAME)));
            offlineSent.setContactNo(res.getString(res.getColumnIndex(SR_CONTACT_NO)));
            offlineSent.setRetailerLoc(res.getString(res.getColumnIndex(SR_RETAIL_LOC)));
            offlineSent.setOrderNo(res.getString(res.getColumnIndex(SR_ORDER_NO)));
            offlineSent.setStatus(res.getString(res.getColumnIndex(SR_STATUS)));
            offlineSent.setPayTerms(res.getString(res.getColumnIndex(SR_PAY_TERMS)));
            offlineSent.setDeliveryType(res.getString(res.getColumnIndex(SR_DELIVERY_TYPE)));


            offlineSentList.add(offlineSent);
            res.moveToNext();
        }
        if (res != null) {
            res.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }

        return offlineSentList;
    }
    /**
     * Tests whether a row exists for the external flag, retailer, stockist and salesman. orderId
     * is not part of the filter. The method uses the caller's connection and does not close it.
     */
    public boolean checkDataExistInSentList(SQLiteDatabase db, int isExternalRetailer, int orderId, int retailerId, int stockistId, int salesmanId) {
        String exist = SR_IS_EXTERNAL_RETAILER+" = " + isExternalRetailer +
                " AND "+SR_RETAIL_ID+" = "+retailerId +
                " AND "+SR_STOCKIST_ID+" = "+stockistId +
                " AND "+SR_SALESMAN_ID+" = "+salesmanId;


        long numRows = DatabaseUtils.queryNumEntries(db, OFFLINE_SENT_TABLE, exist);
        return numRows > 0;
    }
    /**
     * This overload deletes on the caller's connection, so insertOfflineSentList can clear the old
     * row and insert the new one over a single open database.
     */
    public Integer deleteExistedSentList(SQLiteDatabase db, int isExternalRetailer, int retailerId, int stockistId, int salesmanId) {
        return db.delete(OFFLINE_SENT_TABLE,
                SR_IS_EXTERNAL_RETAILER+" = " + isExternalRetailer +
                        " AND "+SR_RETAIL_ID+" = "+retailerId +
                        " AND "+SR_STOCKIST_ID+" = "+stockistId +
                        " AND "+SR_SALESMAN_ID+" = "+salesmanId,
                null);
    }
    /**
     * Opens the writable database itself and returns the number of rows deleted. It does not close
     * the database, unlike most methods in this class.
     */
    public Integer deleteExistedSentList(int isExternalRetailer, int retailerId, int stockistId, int salesmanId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(OFFLINE_SENT_TABLE,
                SR_IS_EXTERNAL_RETAILER+" = " + isExternalRetailer +
                        " AND "+SR_RETAIL_ID+" = "+retailerId +
                        " AND "+SR_STOCKIST_ID+" = "+stockistId +
                        " AND "+SR_SALESMAN_ID+" = "+salesmanId,
                null);
    }
    /**
     * Replaces the queued row for the sender's four keys. The delete runs first, so a repeated
     * send leaves only the latest values.
     */
    public boolean insertOfflineSentList(OfflineSent sent) {


        ContentValues contentValues = new ContentValues();

        SQLiteDatabase db = this.getWritableDatabase();

        deleteExistedSentList(db,
                sent.getIsExternalRetailer(),
                sent.getRetailerId(),
                sent.getStockistId(),
                sent.getSalesmanId());

        // Each column is wrapped on its own, so a getter that throws leaves only that column NULL
        // while the rest of the row is still inserted.
        try {
            contentValues.put(SR_IS_EXTERNAL_RETAILER, sent.getIsExternalRetailer());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_RETAIL_ID, sent.getRetailerId());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_STOCKIST_ID, sent.getStockistId());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_SALESMAN_ID, sent.getSalesmanId());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_RETAIL_NAME, sent.getRetailerName());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_CONTACT_NO, sent.getContactNo());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_RETAIL_LOC, sent.getRetailerLoc());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_ORDER_NO, sent.getOrderNo());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_STATUS, sent.getStatus());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_PAY_TERMS, sent.getPayTerms());
        } catch (Exception e) { }
        try {
            contentValues.put(SR_DELIVERY_TYPE, sent.getDeliveryType());
        } catch (Exception e) { }

        try {
            // An insert that throws is swallowed, and the method still returns true, even though
            // the old row has already been deleted.
            db.insert(OFFLINE_SENT_TABLE, null, contentValues);
        } catch (Exception e) { }

        if (db != null && db.isOpen()) {
            db.close();
        }

        return true;
    }
    /**
     * Replaces the whole offline product catalogue with the JSON array and writes a progress count
     * to the ProductUpdateLabel view of the activity after each row.
     */
    public boolean insertOfflineProductList(Activity activity, String stockId, JSONArray jsonArray) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Everything runs in one transaction, so the delete and all the inserts are committed
        // together at endTransaction.
        db.beginTransaction();

        // Deletes the whole table, not only the rows of this stockId, so after the reload the
        // catalogue holds only the stockist passed in.
        db.delete(OFFLINE_PRODUCT_TABLE, null,null);
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // The per-row try means an element that is not an object, or any other failure, is
                // logged and skipped while the loop goes on to the next element.
                try {
                    JSONObject allProdObj = new JSONObject();
                    allProdObj = jsonArray.getJSONObject(i);

                    ContentValues contentValues = new ContentValues();

                    // stockId arrives as a String. The INTEGER affinity of the column stores
                    // numeric text as an integer.
                    contentValues.put(PR_COLUMN_STOCK_ID, stockId);
                    try {
                        // getString throws when the key is absent; the empty catch then leaves
                        // that column NULL for this row.
                        contentValues.put(PR_COLUMN_PROD_ID, allProdObj.getString("prodId"));
                    } catch (Exception e) {
                    }
                    try {
                        contentValues.put(PR_COLUMN_PROD_NAME, allProdObj.getString("prodName"));
                    } catch (Exception e) {
                    }
                    try {
                        contentValues.put(PR_COLUMN_FLAG, allProdObj.getString("flag"));
                    } catch (Exception e) {
                    }
                    try {
                        contentValues.put(PR_COLUMN_SCHEME, allProdObj.getString("scheme"));
                    } catch (Exception e) {
                    }
                    try {
                        contentValues.put(PR_COLUMN_FREE, allProdObj.getString("free"));
                    } catch (Exception e) {
                    }
                    try {
                        contentValues.put(PR_COLUMN_COMPANY, allProdObj.getString("company"));
                    } catch (Exception e) {
                    }
                    try {
                        contentValues.put(PR_COLUMN_CREATED, getDateTime());
                    } catch (Exception e) {
                    }
                    try {
                        contentValues.put(PR_COLUMN_STATUS, "SAVE");
                    } catch (Exception e) {
                    }

                    try {
                        contentValues.put(PR_COLUMN_MRP, allProdObj.getString("mrp"));
                    } catch (Exception e) { }
                    try {
                        contentValues.put(PR_COLUMN_EXPIRY, allProdObj.getString("expiry"));
                    } catch (Exception e) { }

                    try {
                        contentValues.put(PR_COLUMN_LABLE, allProdObj.getString("lable"));
                    } catch (Exception e) {
                    }
                    try {
                        // If "ptr" is missing or Constants.roundStrAmount throws, the row falls
                        // back to 0, so ptr is never NULL for rows written here. "QOH" is handled
                        // the same way below.
                        contentValues.put(PR_COLUMN_PTR, Constants.roundStrAmount(allProdObj.getString("ptr")).toPlainString());
                    } catch (Exception e) {
                        contentValues.put(PR_COLUMN_PTR, 0);
                    }
                    try {
                        contentValues.put(PR_COLUMN_QUANTITY, Constants.roundStrAmount(allProdObj.getString("QOH")).toPlainString());
                    } catch (Exception e) {
                        contentValues.put(PR_COLUMN_QUANTITY, 0);
                    }
                    db.insert(OFFLINE_PRODUCT_TABLE, null, contentValues);

                    // Runs after the insert. Example: for a 3-element array the label reads "Total
                    // products updated : 3 / 3" once the last row is done.
                    TextView tvProComplete = activity.findViewById(R.id.ProductUpdateLabel);
                    tvProComplete.setText("Total products updated : " + (i + 1) + " / " + jsonArray.length());

                } catch (Exception e) {
                    Log.e("i-row ", e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("insertOfflineProduct: ", e.getMessage());
        } finally {
            // Commits unconditionally in finally, so the deletion and any rows inserted before an
            // outer exception are kept rather than rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return true;
    }

    /**
     * Upserts retailers by id inside one transaction. Retailers absent from the array stay in the
     * table, unlike the product reload, which empties its table first.
     */
    public boolean insertOfflineRetailerList(Activity activity, JSONArray jsonArray) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject retailerObj = new JSONObject();
                retailerObj = jsonArray.getJSONObject(i);

                // Has no per-row try: a missing "id" key or a non-object element throws out of the
                // loop. Rows already written are still committed by the finally block.
                if(getOfflineRetailerIsExist(db, retailerObj.getString("id"))){
                    updateOfflineRetailerData(db, retailerObj);
                }else{
                    createOfflineRetailerData(db, retailerObj);
                }

                // Updates the RetailerUpdateLabel view in the same "n / total" form as the product
                // loader.
                TextView tvProComplete = activity.findViewById(R.id.RetailerUpdateLabel);
                tvProComplete.setText("Total retailers updated : "+ (i + 1) +" / "+ jsonArray.length());

            }
        } catch (Exception e) {
            Log.e("insertOfflineProduct: ", e.getMessage());
        }finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return true;
    }
    /**
     * Copies each known key into its column, and a missing key leaves the column NULL. Uses the
     * caller's connection so that it joins the open transaction of insertOfflineRetailerList.
     */
    public void createOfflineRetailerData(SQLiteDatabase db, JSONObject retailerObj) {
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put(RR_COLUMN_ID, retailerObj.getString("id"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_NAME, retailerObj.getString("name"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_DISTRICT, retailerObj.getString("district"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_ELOCATION, retailerObj.getString("elocation"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_RTYPE, retailerObj.getString("rtype"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_ADDRESS, retailerObj.getString("address"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_ADDRESS1, retailerObj.getString("address1"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_ADDRESS2, retailerObj.getString("address2"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_MOBILE, retailerObj.getString("mobile"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_PNAME, retailerObj.getString("pname"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_OWNER, retailerObj.getString("owner"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_CONTNO, retailerObj.getString("contno"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_USERNAME, retailerObj.getString("userName"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_STATUS, retailerObj.getString("status"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_REGDATE, retailerObj.getString("Regdate"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_STATE, retailerObj.getString("state"));
        } catch (Exception e) { }
        try {
            db.insert(OFFLINE_RETAILER_TABLE, null, contentValues);
        } catch (Exception e) { }
    }
    /**
     * Uses the same field mapping as createOfflineRetailerData. The id column is rewritten with
     * its own value, and keys absent from the JSON are left out of the update, so their old values
     * stay.
     */
    public void updateOfflineRetailerData(SQLiteDatabase db, JSONObject retailerObj) {
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put(RR_COLUMN_ID, retailerObj.getString("id"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_NAME, retailerObj.getString("name"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_DISTRICT, retailerObj.getString("district"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_ELOCATION, retailerObj.getString("elocation"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_RTYPE, retailerObj.getString("rtype"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_ADDRESS, retailerObj.getString("address"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_ADDRESS1, retailerObj.getString("address1"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_ADDRESS2, retailerObj.getString("address2"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_MOBILE, retailerObj.getString("mobile"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_PNAME, retailerObj.getString("pname"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_OWNER, retailerObj.getString("owner"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_CONTNO, retailerObj.getString("contno"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_USERNAME, retailerObj.getString("userName"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_STATUS, retailerObj.getString("status"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_REGDATE, retailerObj.getString("Regdate"));
        } catch (Exception e) { }
        try {
            contentValues.put(RR_COLUMN_STATE, retailerObj.getString("state"));
        } catch (Exception e) { }
        try {
            // The id is passed as a bound argument rather than spliced into the text. If the JSON
            // has no "id", getString throws and no row is updated.
            db.update(OFFLINE_RETAILER_TABLE, contentValues, "id=?", new String[]{retailerObj.getString("id")});
        } catch (Exception e) { }
    }
    /**
     * Counts rows with the given id on the caller's connection and does not close it. It binds the
     * id as an argument and returns true for one or more matches.
     */
    public boolean getOfflineRetailerIsExist(SQLiteDatabase db, String id) {
        String where = "id = ?";
        long numRows = DatabaseUtils.queryNumEntries(db, OFFLINE_RETAILER_TABLE, where, new String[]{id});
        return numRows > 0;
    }

    /**
     * count(*) always yields exactly one row, so the loop reads it once. An exception leaves the
     * result at 0.
     */
    public long getOfflineProductCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        long count = 0L;
        try {
            Cursor cursor = db.rawQuery("SELECT count(*) FROM " + OFFLINE_PRODUCT_TABLE, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = cursor.getLong(0);
                cursor.moveToNext();
            }
        } catch (Exception e) {

        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return count;
    }

    /**
     * Same single-row count for the retailer table; 0 means the catalogue has not been loaded or
     * has been cleared by deleteAllData.
     */
    public long getOfflineRetailerCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        long count = 0L;
        try {
            Cursor cursor = db.rawQuery("SELECT count(*) FROM " + OFFLINE_RETAILER_TABLE, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = cursor.getLong(0);
                cursor.moveToNext();
            }
        } catch (Exception e) {

        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return count;
    }
}
