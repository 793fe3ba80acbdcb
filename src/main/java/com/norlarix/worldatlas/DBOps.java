/*
 * Puts a prebuilt SQLite country database from the app's assets into the app's database directory,
 * then reads it into the static collections on Main. The constructor either opens an existing file
 * through SQLiteOpenHelper, which runs onUpgrade when the file's stored version is below
 * DB_VERSION, or creates an empty database and overwrites it with the asset bytes. Each copy then
 * writes DB_VERSION into the file so later opens find a matching version. fetchCountries runs one
 * query to list groups and then one joined country query per group. It appends a map per country
 * to Main.countryList, a map per non-empty group to Main.countryGroup, and every zone code and
 * name to Main.timeZones. DB_PATH is static and shared, and the constructor must set it before any
 * other method here reads it.
 */
package com.norlarix.worldatlas;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

@SuppressWarnings("ALL")
public class DBOps extends SQLiteOpenHelper
{
    //The Android's default system path of application database.
    private static String DB_PATH = "";
    /**
     * Used both as the SQLite database name and as the asset file name opened in copyDataBase, so
     * the asset must carry exactly this name.
     */
    private static String DB_NAME = "world";
    /**
     * Passed to SQLiteOpenHelper and written into each copied file. Raising it makes the next
     * getWritableDatabase on an existing file call onUpgrade, which replaces that file with the
     * asset.
     */
    private static int DB_VERSION = 1;

    /**
     * Kept for the whole object's life because copyDataBase, onUpgrade and checkDbFileExists all
     * need it for asset access and database paths.
     */
    private final Context myContext;
    /**
     * Set by the constructor and again by onUpgrade. createEmptyDatabase reads it to decide
     * whether a placeholder database must be created before the copy.
     */
    boolean dbFileExists;
    /**
     * Preferences file private to this app, named localPreferences, obtained once in the
     * constructor.
     */
    SharedPreferences defaultSettings;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public DBOps(Context context)
    {
        // The null factory gives default cursors. The helper opens nothing here; the file is only
        // created or opened on the first getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
        defaultSettings = context.getSharedPreferences("localPreferences",Context.MODE_PRIVATE);

        Log.i(this.getClass().getSimpleName(), "Inside constructor");

        // Must come before checkDbFileExists, which reads DB_PATH rather than computing its own
        // path.
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

        dbFileExists = checkDbFileExists();

        // An existing file is kept, so data copied on an earlier launch is reused and the asset is
        // not copied again.
        if (dbFileExists)
        {
            Log.i(this.getClass().getSimpleName(), "Constructor: DB Already exists");
            // Opening through the helper lets it compare the file's stored version with DB_VERSION
            // and call onUpgrade when the stored one is lower. Closing right away releases the
            // connection, because fetchCountries opens its own by path.
            this.getWritableDatabase();
            this.close();
        }
        else
        {
            // First launch, or a deleted database: the file is built from the asset.
            Log.i(this.getClass().getSimpleName(), "Constructor: DB Does not Exist, to be created");
            try
            {
                //Copy DB from assets to database path
                copyDataBase();
            }
            catch (IOException e)
            {
                // The IOException becomes an Error, which is not an Exception. A catch (Exception)
                // around the constructor therefore does not catch it, and object creation fails.
                throw new Error("Constructor: Error copying database");
            }
        }
    }

    /**
     * The helper calls this only when it opens a file with no stored version, as in
     * createEmptyDatabase. All tables arrive with the asset copy, so nothing is created here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        Log.i(this.getClass().getSimpleName(), "Inside OnCreate event");
        //Do nothing
    }

    /**
     * Runs inside getWritableDatabase when the file's version is below DB_VERSION. It discards the
     * file and copies the asset again, so any rows written to the old file are lost. Example: file
     * at version 1 and DB_VERSION raised to 2 gives onUpgrade(db, 1, 2), then delete, copy, and
     * setVersion(2) on the new file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i(this.getClass().getSimpleName(), "Inside OnUpgrade event");

        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();

        // Refreshed here because this can run on a different code path than the constructor. A
        // true value also makes createEmptyDatabase skip its placeholder during the copy below.
        dbFileExists = checkDbFileExists();

        if (dbFileExists)
        {
            Log.i(this.getClass().getSimpleName(), "OnUpgrade: DB Already exists");
            // Context.deleteDatabase removes the database file together with its journal files, so
            // the copy starts from no file at all.
            myContext.deleteDatabase(DB_NAME);
            Log.i(this.getClass().getSimpleName(), "OnUpgrade: Existing Database Deleted");

            try
            {
                Log.i(DBOps.class.getName(),"OnUpgrade: Upgrading database from version " + oldVersion + " to " + newVersion);
                Log.i(this.getClass().getSimpleName(),"OnUpgrade: Copy Database Method called");
                // FileOutputStream in copyDataBase creates the file again; the databases directory
                // still exists because only the file was deleted.
                copyDataBase();
            }
            catch (IOException ioe)
            {
                throw new Error("OnUpgrade: Error copying database");
            }
        }
    }

    /**
     * Checks if database file already exists or not
     *
     * @return true if database file already exists, false if not
     */
    private boolean checkDbFileExists()
    {
        // Only tests for the presence of the file. Its contents are not opened or checked, so a
        // zero-length or partly copied file also counts as existing.
        File dbFile = myContext.getDatabasePath(DB_PATH);
        return dbFile.exists();
    }

    /**
     * Copies database from local assets-folder to the just created empty database in the system database package
     */
    private void copyDataBase() throws IOException
    {
        // Keeps the path as it was on entry for the openDatabase call below. After the constructor
        // has run, this and the recomputed DB_PATH name the same file.
        String dbPath = DB_PATH;

        // Lets the helper create the databases directory and a file first. FileOutputStream cannot
        // create a missing parent directory and would throw instead.
        createEmptyDatabase();
        try
        {
            Log.i(this.getClass().getSimpleName(), "CopyDatabase: File copy start");
            //Open your local db from assets as the input stream
            InputStream myInput = myContext.getAssets().open(DB_NAME);

            //Open the empty db (currently 0-sized)
            DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
            // FileOutputStream truncates the placeholder, so its bytes are fully replaced by the
            // asset's bytes.
            OutputStream myOutput = new FileOutputStream(DB_PATH);

            //transfer data
            byte[] buffer = new byte[1024];
            // Holds the byte count of the last read. read returns -1 at end of stream, which ends
            // the loop.
            int length;
            // Example: a 2500-byte asset reads 1024, 1024 and 452 bytes, then -1, giving three
            // writes that total 2500 bytes.
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            // The output is closed before SQLite opens the file below, so every copied byte is on
            // disk when SQLite reads it.
            myOutput.close();
            myInput.close();
            Log.i(this.getClass().getSimpleName(), "CopyDatabase: File copy completed");

            // Opens the copied file directly, outside the helper, to overwrite whatever version
            // the asset carries. With DB_VERSION stored, the next helper open neither calls
            // onCreate nor onUpgrade.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            db.setVersion(DB_VERSION);
            db.close();
        }
        catch (IOException ie)
        {
            // Also an Error, so the constructor's IOException catch does not intercept it. It
            // reaches whoever created the object, or whoever triggered onUpgrade.
            throw new Error("CopyDatabase: Error copying file");
        }
    }

    /**
     * Creates an empty database in the system database package, into which the actual database file will be copied.
     */
    private void createEmptyDatabase()
    {
        // When the file already exists the helper would only open it, so creating a placeholder is
        // skipped.
        if (!dbFileExists)
        {
            try
            {
                // On a missing file the helper creates the directory and database, calls onCreate,
                // which does nothing, and stores DB_VERSION. The asset copy then overwrites all of
                // this.
                this.getWritableDatabase();
                this.close();
                Log.i(this.getClass().getSimpleName(), "CopyDatabase: New empty DB created");
            }
            catch (SQLiteException e)
            {
                // The failure is only logged and the copy still runs. If the directory is missing,
                // FileOutputStream then raises the IOException that becomes an Error.
                Log.i(this.getClass().getSimpleName(), "CopyDatabase: Empty DB not created");
            }
        }
    }

    /**
     * To fetch required columns from all required tables, based on passed parameters.
     * The table are left-joined and single level hashmap is formed with country and time-zone details from all such joined tables.
     */
    public void fetchCountries(String groupby, String sortby, String searchtext)
    {
        // A new map is made for each row, so entries already added to Main.countryList never share
        // a map.
        HashMap<String, String> eachCountryMap;
        HashMap<String, String> eachCountryGroupMap;
        // Opened by path rather than through the helper, so no version check or onUpgrade happens
        // here. DB_PATH must already hold the full path set by the constructor; the connection is
        // closed at the end of the method.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        // Used when groupby matches no case, for example "Population", which then groups by
        // continent as the default branch below does. A null groupby makes the switch throw
        // NullPointerException.
        String query = "SELECT continent FROM continents";
        switch (groupby)
        {
            case "All":
                // "All" needs only one row so the group loop runs exactly once. The value read
                // from that row is replaced by "All" further down.
                query = "SELECT * from continents LIMIT 1";
                break;
            case "Continent":
                query = "SELECT continent FROM continents";
                break;
            case "Region":
                // Ordering by continent lists the regions of one continent together rather than
                // alphabetically across continents.
                query = "SELECT DISTINCT region FROM countries ORDER BY continent, region";
                break;
            case "Time-Zone":
                // The CAST gives numeric order. For values such as -5, 3 and 10 the order is -5,
                // 3, 10, where text order would give -5, 10, 3.
                query = "SELECT DISTINCT timediff FROM timezones ORDER BY CAST(timediff AS INTEGER)";
                break;
            case "Governance":
                query = "SELECT DISTINCT rulingpower FROM countries ORDER BY rulingpower";
                break;
        }

        Cursor cursorGroups = db.rawQuery(query, null);
        if (cursorGroups != null)
        {
            // Counts only groups that yield at least one country. groupNumber values therefore
            // stay consecutive even when the search filter empties some groups.
            int groupcount = 0;

            String searchcondition = null;

            while (cursorGroups.moveToNext())
            {
                //For each group create list of countries pertaining to it

                String subselection;

                // Column 0 is the single selected column. For "All" it is the first column of a
                // continents row, which is overwritten at once.
                String groupvalue = cursorGroups.getString(0);
                switch (groupby)
                {
                    case "Continent":
                        // A country is matched through either continent column. A country listed
                        // under two continents is therefore added to countryList once in each of
                        // those groups.
                        subselection = " WHERE ( continent = '" + groupvalue + "' OR continent2 = '" + groupvalue + "' ) ";
                        break;
                    case "Region":
                        subselection = " WHERE region = '" + groupvalue + "'";
                        break;
                    case "Governance":
                        subselection = " WHERE rulingpower = '" + groupvalue + "'";
                        break;
                    case "Time-Zone":
                        // Compares the group value with the joined zone of each of the eleven tz1
                        // to tz11 slots (aliases B, D, F and so on to V). The tz1s to tz11s zones,
                        // aliases C to W, are not compared.
                        subselection = " WHERE ( B.timediff = '" + groupvalue +
                                "' OR D.timediff = '" + groupvalue +
                                "' OR F.timediff = '" + groupvalue +
                                "' OR H.timediff = '" + groupvalue +
                                "' OR J.timediff = '" + groupvalue +
                                "' OR L.timediff = '" + groupvalue +
                                "' OR N.timediff = '" + groupvalue +
                                "' OR P.timediff = '" + groupvalue +
                                "' OR R.timediff = '" + groupvalue +
                                "' OR T.timediff = '" + groupvalue +
                                "' OR V.timediff = '" + groupvalue + "' ) ";
                        break;
                    case "All":
                        // Drops rows whose country is empty. Rows with a NULL country are dropped
                        // too, because a comparison with NULL is never true in SQL.
                        subselection = " WHERE country != '' ";
                        groupvalue = groupby; //Will remain as All
                        break;
                    default:
                        // Pairs with the default group query above, so an unknown groupby behaves
                        // like "Continent".
                        subselection = " WHERE ( continent = '" + groupvalue + "' OR continent2 = '" + groupvalue + "' ) ";
                        break;
                }

                // Reset for each group. The empty string keeps the concatenated SQL valid when
                // there is no search text; null and "" both mean no search filter.
                searchcondition = "";

                if (searchtext != null)
                {
                    if (searchtext.length() > 0)
                    {
                        // Doubling single quotes keeps the text inside the SQL string literal: O'x
                        // becomes '%O''x%'. The % and _ characters typed by the user still act as
                        // LIKE wildcards, and SQLite's LIKE ignores ASCII case.
                        String searchpattern = ("%" + searchtext.replace("'","''") + "%");
                        // Joined with AND onto the group's WHERE, so a country must belong to the
                        // group and match at least one listed column.
                        searchcondition = " AND ( country LIKE '" + searchpattern + "' OR continent LIKE '" + searchpattern + "'" +
                                " OR continent2 LIKE '" + searchpattern + "' OR iso LIKE '" + searchpattern + "'" +
                                " OR capital LIKE '" + searchpattern + "' OR currencycode LIKE '" + searchpattern + "'" +
                                " OR currency LIKE '" + searchpattern + "' OR languages LIKE '" + searchpattern + "'" +
                                " OR callingcode LIKE '" + searchpattern + "' OR rulingpower LIKE '" + searchpattern + "'" +
                                " OR region LIKE '" + searchpattern + "' ) ";
                    }
                }

                // Also the result for any sortby not listed below. A null sortby makes the switch
                // throw NullPointerException.
                String sortcondition = " ORDER BY country";
                switch (sortby)
                {
                    case "Continent":
                        sortcondition = " ORDER BY continent, country";
                        break;
                    case "Country":
                        sortcondition = " ORDER BY country";
                        break;
                    case "Region":
                        sortcondition = " ORDER BY region, country";
                        break;
                    case "Time-Zone":
                        // tz1timemin comes from alias B, the row for the country's first zone.
                        // Countries are sorted numerically by it, then by name.
                        sortcondition = " ORDER by CAST (tz1timemin AS INTEGER), country";
                        break;
                    case "Area":
                        // Largest area first, with equal areas ordered by country name.
                        sortcondition = " ORDER by CAST (area AS INTEGER) DESC, country";
                        break;
                    case "Location":
                        // Within each continent, countries are sorted by y1 and then x1 as
                        // integers. No name tiebreak is added here.
                        sortcondition = " ORDER by continent, CAST (y1 AS INTEGER), CAST (x1 AS INTEGER)";
                        break;
                }

                //The timezones table is joined once per time-zone column of the country.
                String sqlquery = "SELECT continent, continent2, country, countrykey, iso, capital, " +
                        "currencycode, currency, languages, nationality, area, callingcode, tld, " +
                        "rulingpower, region, wiki, " +
                        "tz1, B.timediff AS tz1timediff, B.timemin AS tz1timemin, tz1s, C.timediff AS tz1stimediff, " +
                        "tz2, D.timediff AS tz2timediff, tz2s, E.timediff AS tz2stimediff, " +
                        "tz3, F.timediff AS tz3timediff, tz3s, G.timediff AS tz3stimediff, " +
                        "tz4, H.timediff AS tz4timediff, tz4s, I.timediff AS tz4stimediff, " +
                        "tz5, J.timediff AS tz5timediff, tz5s, K.timediff AS tz5stimediff, " +
                        "tz6, L.timediff AS tz6timediff, tz6s, M.timediff AS tz6stimediff, " +
                        "tz7, N.timediff AS tz7timediff, tz7s, O.timediff AS tz7stimediff, " +
                        "tz8, P.timediff AS tz8timediff, tz8s, Q.timediff AS tz8stimediff, " +
                        "tz9, R.timediff AS tz9timediff, tz9s, S.timediff AS tz9stimediff, " +
                        "tz10, T.timediff AS tz10timediff, tz10s, U.timediff AS tz10stimediff, " +
                        "tz11, V.timediff AS tz11timediff, tz11s, W.timediff AS tz11stimediff, " +
                        "x1, y1, x2, y2 " +
                        "FROM countries AS A " +
                        "LEFT OUTER JOIN timezones AS B ON B.tz = A.tz1 " +
                        "LEFT OUTER JOIN timezones AS C ON C.tz = A.tz1s " +
                        "LEFT OUTER JOIN timezones AS D ON D.tz = A.tz2 " +
                        "LEFT OUTER JOIN timezones AS E ON E.tz = A.tz2s " +
                        "LEFT OUTER JOIN timezones AS F ON F.tz = A.tz3 " +
                        "LEFT OUTER JOIN timezones AS G ON G.tz = A.tz3s " +
                        "LEFT OUTER JOIN timezones AS H ON H.tz = A.tz4 " +
                        "LEFT OUTER JOIN timezones AS I ON I.tz = A.tz4s " +
                        "LEFT OUTER JOIN timezones AS J ON J.tz = A.tz5 " +
                        "LEFT OUTER JOIN timezones AS K ON K.tz = A.tz5s " +
                        "LEFT OUTER JOIN timezones AS L ON L.tz = A.tz6 " +
                        "LEFT OUTER JOIN timezones AS M ON M.tz = A.tz6s " +
                        "LEFT OUTER JOIN timezones AS N ON N.tz = A.tz7 " +
                        "LEFT OUTER JOIN timezones AS O ON O.tz = A.tz7s " +
                        "LEFT OUTER JOIN timezones AS P ON P.tz = A.tz8 " +
                        "LEFT OUTER JOIN timezones AS Q ON Q.tz = A.tz8s " +
                        "LEFT OUTER JOIN timezones AS R ON R.tz = A.tz9 " +
                        "LEFT OUTER JOIN timezones AS S ON S.tz = A.tz9s " +
                        "LEFT OUTER JOIN timezones AS T ON T.tz = A.tz10 " +
                        "LEFT OUTER JOIN timezones AS U ON U.tz = A.tz10s " +
                        "LEFT OUTER JOIN timezones AS V ON V.tz = A.tz11 " +
                        "LEFT OUTER JOIN timezones AS W ON W.tz = A.tz11s " +
                        subselection + searchcondition + sortcondition;

                // Counts countries in the current group only. It gives each row its
                // itemNumberInGroup and the group its groupCount.
                int count = 0;

                // One joined query runs per group row, so "Region" grouping runs as many country
                // queries as there are distinct regions.
                Cursor cursor = db.rawQuery(sqlquery, null);

                if (cursor != null)
                {

                    while (cursor.moveToNext())
                    {
                        // Columns are looked up by the aliases defined in the query above.
                        // Renaming an alias there requires the same change here and in the map
                        // keys.
                        String continent = (cursor.getString(cursor.getColumnIndex("continent")));
                        String continent2 = (cursor.getString(cursor.getColumnIndex("continent2")));
                        String country = (cursor.getString(cursor.getColumnIndex("country")));
                        String countrykey = (cursor.getString(cursor.getColumnIndex("countrykey")));
                        String iso = (cursor.getString(cursor.getColumnIndex("iso")));
                        String capital = (cursor.getString(cursor.getColumnIndex("capital")));
                        String currencycode = (cursor.getString(cursor.getColumnIndex("currencycode")));
                        String currency = (cursor.getString(cursor.getColumnIndex("currency")));
                        String languages = (cursor.getString(cursor.getColumnIndex("languages")));
                        String nationality = (cursor.getString(cursor.getColumnIndex("nationality")));
                        String area = (cursor.getString(cursor.getColumnIndex("area")));
                        String callingcode = (cursor.getString(cursor.getColumnIndex("callingcode")));
                        String tld = (cursor.getString(cursor.getColumnIndex("tld")));
                        String rulingpower = (cursor.getString(cursor.getColumnIndex("rulingpower")));
                        String region = (cursor.getString(cursor.getColumnIndex("region")));
                        String wiki = (cursor.getString(cursor.getColumnIndex("wiki")));
                        String tz1 = (cursor.getString(cursor.getColumnIndex("tz1")));
                        String tz1timediff = (cursor.getString(cursor.getColumnIndex("tz1timediff")));
                        String tz1s = (cursor.getString(cursor.getColumnIndex("tz1s")));
                        String tz1stimediff = (cursor.getString(cursor.getColumnIndex("tz1stimediff")));
                        String tz2 = (cursor.getString(cursor.getColumnIndex("tz2")));
                        String tz2timediff = (cursor.getString(cursor.getColumnIndex("tz2timediff")));
                        String tz2s = (cursor.getString(cursor.getColumnIndex("tz2s")));
                        String tz2stimediff = (cursor.getString(cursor.getColumnIndex("tz2stimediff")));
                        String tz3 = (cursor.getString(cursor.getColumnIndex("tz3")));
                        String tz3timediff = (cursor.getString(cursor.getColumnIndex("tz3timediff")));
                        String tz3s = (cursor.getString(cursor.getColumnIndex("tz3s")));
                        String tz3stimediff = (cursor.getString(cursor.getColumnIndex("tz3stimediff")));
                        String tz4 = (cursor.getString(cursor.getColumnIndex("tz4")));
                        String tz4timediff = (cursor.getString(cursor.getColumnIndex("tz4timediff")));
                        String tz4s = (cursor.getString(cursor.getColumnIndex("tz4s")));
                        String tz4stimediff = (cursor.getString(cursor.getColumnIndex("tz4stimediff")));
                        String tz5 = (cursor.getString(cursor.getColumnIndex("tz5")));
                        String tz5timediff = (cursor.getString(cursor.getColumnIndex("tz5timediff")));
                        String tz5s = (cursor.getString(cursor.getColumnIndex("tz5s")));
                        String tz5stimediff = (cursor.getString(cursor.getColumnIndex("tz5stimediff")));
                        String tz6 = (cursor.getString(cursor.getColumnIndex("tz6")));
                        String tz6timediff = (cursor.getString(cursor.getColumnIndex("tz6timediff")));
                        String tz6s = (cursor.getString(cursor.getColumnIndex("tz6s")));
                        String tz6stimediff = (cursor.getString(cursor.getColumnIndex("tz6stimediff")));
                        String tz7 = (cursor.getString(cursor.getColumnIndex("tz7")));
                        String tz7timediff = (cursor.getString(cursor.getColumnIndex("tz7timediff")));
                        String tz7s = (cursor.getString(cursor.getColumnIndex("tz7s")));
                        String tz7stimediff = (cursor.getString(cursor.getColumnIndex("tz7stimediff")));
                        String tz8 = (cursor.getString(cursor.getColumnIndex("tz8")));
                        String tz8timediff = (cursor.getString(cursor.getColumnIndex("tz8timediff")));
                        String tz8s = (cursor.getString(cursor.getColumnIndex("tz8s")));
                        String tz8stimediff = (cursor.getString(cursor.getColumnIndex("tz8stimediff")));
                        String tz9 = (cursor.getString(cursor.getColumnIndex("tz9")));
                        String tz9timediff = (cursor.getString(cursor.getColumnIndex("tz9timediff")));
                        String tz9s = (cursor.getString(cursor.getColumnIndex("tz9s")));
                        String tz9stimediff = (cursor.getString(cursor.getColumnIndex("tz9stimediff")));
                        String tz10 = (cursor.getString(cursor.getColumnIndex("tz10")));
                        String tz10timediff = (cursor.getString(cursor.getColumnIndex("tz10timediff")));
                        String tz10s = (cursor.getString(cursor.getColumnIndex("tz10s")));
                        String tz10stimediff = (cursor.getString(cursor.getColumnIndex("tz10stimediff")));
                        String tz11 = (cursor.getString(cursor.getColumnIndex("tz11")));
                        String tz11timediff = (cursor.getString(cursor.getColumnIndex("tz11timediff")));
                        String tz11s = (cursor.getString(cursor.getColumnIndex("tz11s")));
                        String tz11stimediff = (cursor.getString(cursor.getColumnIndex("tz11stimediff")));
                        String x1 = (cursor.getString(cursor.getColumnIndex("x1")));
                        String y1 = (cursor.getString(cursor.getColumnIndex("y1")));
                        String x2 = (cursor.getString(cursor.getColumnIndex("x2")));
                        String y2 = (cursor.getString(cursor.getColumnIndex("y2")));

                        // LEFT OUTER JOIN yields NULL for an empty tz slot or a zone code with no
                        // timezones row, and other columns may be NULL too. Replacing each NULL
                        // with "" means every map value handed on is a non-null string.
                        if (continent == null)
                            continent = "";
                        if (continent2 == null)
                            continent2 = "";
                        if (country == null)
                            country = "";
                        if (countrykey == null)
                            countrykey = "";
                        if (iso == null)
                            iso = "";
                        if (capital == null)
                            capital = "";
                        if (currencycode == null)
                            currencycode = "";
                        if (currency == null)
                            currency = "";
                        if (languages == null)
                            languages = "";
                        if (nationality == null)
                            nationality = "";
                        if (area == null)
                            area = "";
                        if (callingcode == null)
                            callingcode = "";
                        if (tld == null)
                            tld = "";
                        if (rulingpower == null)
                            rulingpower = "";
                        if (region == null)
                            region = "";
                        if (wiki == null)
                            wiki = "";
                        if (tz1 == null)
                            tz1 = "";
                        if (tz1timediff == null)
                            tz1timediff = "";
                        if (tz1s == null)
                            tz1s = "";
                        if (tz1stimediff == null)
                            tz1stimediff = "";
                        if (tz2 == null)
                            tz2 = "";
                        if (tz2timediff == null)
                            tz2timediff = "";
                        if (tz2s == null)
                            tz2s = "";
                        if (tz2stimediff == null)
                            tz2stimediff = "";
                        if (tz3 == null)
                            tz3 = "";
                        if (tz3timediff == null)
                            tz3timediff = "";
                        if (tz3s == null)
                            tz3s = "";
                        if (tz3stimediff == null)
                            tz3stimediff = "";
                        if (tz4 == null)
                            tz4 = "";
                        if (tz4timediff == null)
                            tz4timediff = "";
                        if (tz4s == null)
                            tz4s = "";
                        if (tz4stimediff == null)
                            tz4stimediff = "";
                        if (tz5 == null)
                            tz5 = "";
                        if (tz5timediff == null)
                            tz5timediff = "";
                        if (tz5s == null)
                            tz5s = "";
                        if (tz5stimediff == null)
                            tz5stimediff = "";
                        if (tz6 == null)
                            tz6 = "";
                        if (tz6timediff == null)
                            tz6timediff = "";
                        if (tz6s == null)
                            tz6s = "";
                        if (tz6stimediff == null)
                            tz6stimediff = "";
                        if (tz7 == null)
                            tz7 = "";
                        if (tz7timediff == null)
                            tz7timediff = "";
                        if (tz7s == null)
                            tz7s = "";
                        if (tz7stimediff == null)
                            tz7stimediff = "";
                        if (tz8 == null)
                            tz8 = "";
                        if (tz8timediff == null)
                            tz8timediff = "";
                        if (tz8s == null)
                            tz8s = "";
                        if (tz8stimediff == null)
                            tz8stimediff = "";
                        if (tz9 == null)
                            tz9 = "";
                        if (tz9timediff == null)
                            tz9timediff = "";
                        if (tz9s == null)
                            tz9s = "";
                        if (tz9stimediff == null)
                            tz9stimediff = "";
                        if (tz10 == null)
                            tz10 = "";
                        if (tz10timediff == null)
                            tz10timediff = "";
                        if (tz10s == null)
                            tz10s = "";
                        if (tz10stimediff == null)
                            tz10stimediff = "";
                        if (tz11 == null)
                            tz11 = "";
                        if (tz11timediff == null)
                            tz11timediff = "";
                        if (tz11s == null)
                            tz11s = "";
                        if (tz11stimediff == null)
                            tz11stimediff = "";
                        if (x1 == null)
                            x1 = "";
                        if (y1 == null)
                            y1 = "";
                        if (x2 == null)
                            x2 = "";
                        if (y2 == null)
                            y2 = "";

                        // One flat map per country row, holding every column under its alias plus
                        // the three group keys added below.
                        eachCountryMap = new HashMap<String, String>();
                        eachCountryMap.put("continent", continent);
                        eachCountryMap.put("continent2", continent2);
                        eachCountryMap.put("country", country);
                        eachCountryMap.put("countrykey", countrykey);
                        eachCountryMap.put("iso", iso);
                        eachCountryMap.put("capital", capital);
                        eachCountryMap.put("currencycode", currencycode);
                        eachCountryMap.put("currency", currency);
                        eachCountryMap.put("languages", languages);
                        eachCountryMap.put("nationality", nationality);
                        eachCountryMap.put("area", area);
                        eachCountryMap.put("callingcode", callingcode);
                        eachCountryMap.put("tld", tld);
                        eachCountryMap.put("rulingpower", rulingpower);
                        eachCountryMap.put("region", region);
                        eachCountryMap.put("wiki", wiki);
                        eachCountryMap.put("tz1", tz1);
                        eachCountryMap.put("tz1timediff", tz1timediff);
                        eachCountryMap.put("tz1s", tz1s);
                        eachCountryMap.put("tz1stimediff", tz1stimediff);
                        eachCountryMap.put("tz2", tz2);
                        eachCountryMap.put("tz2timediff", tz2timediff);
                        eachCountryMap.put("tz2s", tz2s);
                        eachCountryMap.put("tz2stimediff", tz2stimediff);
                        eachCountryMap.put("tz3", tz3);
                        eachCountryMap.put("tz3timediff", tz3timediff);
                        eachCountryMap.put("tz3s", tz3s);
                        eachCountryMap.put("tz3stimediff", tz3stimediff);
                        eachCountryMap.put("tz4", tz4);
                        eachCountryMap.put("tz4timediff", tz4timediff);
                        eachCountryMap.put("tz4s", tz4s);
                        eachCountryMap.put("tz4stimediff", tz4stimediff);
                        eachCountryMap.put("tz5", tz5);
                        eachCountryMap.put("tz5timediff", tz5timediff);
                        eachCountryMap.put("tz5s", tz5s);
                        eachCountryMap.put("tz5stimediff", tz5stimediff);
                        eachCountryMap.put("tz6", tz6);
                        eachCountryMap.put("tz6timediff", tz6timediff);
                        eachCountryMap.put("tz6s", tz6s);
                        eachCountryMap.put("tz6stimediff", tz6stimediff);
                        eachCountryMap.put("tz7", tz7);
                        eachCountryMap.put("tz7timediff", tz7timediff);
                        eachCountryMap.put("tz7s", tz7s);
                        eachCountryMap.put("tz7stimediff", tz7stimediff);
                        eachCountryMap.put("tz8", tz8);
                        eachCountryMap.put("tz8timediff", tz8timediff);
                        eachCountryMap.put("tz8s", tz8s);
                        eachCountryMap.put("tz8stimediff", tz8stimediff);
                        eachCountryMap.put("tz9", tz9);
                        eachCountryMap.put("tz9timediff", tz9timediff);
                        eachCountryMap.put("tz9s", tz9s);
                        eachCountryMap.put("tz9stimediff", tz9stimediff);
                        eachCountryMap.put("tz10", tz10);
                        eachCountryMap.put("tz10timediff", tz10timediff);
                        eachCountryMap.put("tz10s", tz10s);
                        eachCountryMap.put("tz10stimediff", tz10stimediff);
                        eachCountryMap.put("tz11", tz11);
                        eachCountryMap.put("tz11timediff", tz11timediff);
                        eachCountryMap.put("tz11s", tz11s);
                        eachCountryMap.put("tz11stimediff", tz11stimediff);
                        eachCountryMap.put("x1", x1);
                        eachCountryMap.put("y1", y1);
                        eachCountryMap.put("x2", x2);
                        eachCountryMap.put("y2", y2);

                        // Ties the row to its group header. In the "All" case it is the literal
                        // "All".
                        eachCountryMap.put("groupId", groupvalue);
                        // Equals the index this group's header gets among the headers added by
                        // this call. Example: groups A (3 rows), B (0 rows), C (2 rows) give A's
                        // rows 0 and C's rows 1, and headers [A, 3], [C, 2].
                        eachCountryMap.put("groupNumber", String.valueOf(groupcount));
                        // Zero-based position of the country within its group, in the order set by
                        // sortcondition.
                        eachCountryMap.put("itemNumberInGroup", String.valueOf(count));
                        // Appends only, and this method never clears the list. A second call
                        // without clearing it first duplicates every entry.
                        Main.countryList.add(eachCountryMap);
                        count = count + 1;
                    }
                    cursor.close();
                }

                // Groups left empty by the search filter get no header, and groupcount is not
                // advanced for them.
                if (count != 0)
                {
                    eachCountryGroupMap = new HashMap<String, String>();
                    eachCountryGroupMap.put("groupId", groupvalue);
                    eachCountryGroupMap.put("groupCount", String.valueOf(count));
                    Main.countryGroup.add(eachCountryGroupMap);
                    groupcount = groupcount + 1;
                }
            }
            cursorGroups.close();
        }

        // Relies on the table's column order: column 0 is the zone code and column 1 the zone's
        // name, which Main shows beside the difference. A repeated code overwrites the earlier entry.
        Cursor cursorTZ = db.rawQuery("SELECT * FROM timezones", null);
        if (cursorTZ != null)
        {
            while (cursorTZ.moveToNext())
            {
                String tzCode = cursorTZ.getString(0);
                String tzFullName = cursorTZ.getString(1);
                // Keyed by zone code, so a later row with the same code replaces the earlier name.
                Main.timeZones.put(tzCode, tzFullName);
            }
            cursorTZ.close();
        }

        // Closed after all cursors are closed, ending the connection opened at the start of this
        // method.
        db.close();
    }

}
