/*
 * Copies a bundled SQLite database of metro stations, lines and connections from the app assets
 * into the app's database folder, opens it, and answers queries for the screens, passing inputs
 * and outputs through static fields of Global. A caller runs createDataBase and then openDataBase.
 * fetchLineInclusion fills Global.linesAll, shortnameMap and linesExcluded, and lineDetails fills
 * Global.vialist; later methods read these. spinnerStationSelect stores the source or destination
 * station's lines, createEmptyRoutetables makes the temporary route tables, and searchRoutes fills
 * them through directRoute, indirectRoute and the two update helpers before reading them back
 * sorted. The instance fields counter, changes, stops, routeLines and dupCheck carry state between
 * these route steps, and user settings and line inclusion flags are also read and written here.
 */
package com.norlarix.mexicocitymetro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * getWritableDatabase is called only from createDataBase, for its file creation and version check;
 * every query in this class goes through the separate DB handle that openDataBase opens.
 */
public class DBOps extends SQLiteOpenHelper {
    private final Context myContext;
    @SuppressLint("SdCardPath")
    private static String DB_PATH = "/data/data/com.norlarix.mexicocitymetro/databases/";
    /**
     * The same name is used both for the asset file copied from and for the database file, so the
     * two must match.
     */
    private static String DB_NAME = "mexicocity";
    /**
     * Raising this value makes getWritableDatabase call onUpgrade on a device holding an older
     * copy, which replaces the file with the asset.
     */
    private static int DB_VERSION = 1;
    /**
     * Handle set by openDataBase; every query method dereferences it, so openDataBase must have
     * run before any of them.
     */
    private SQLiteDatabase DB;
    /**
     * Scratch row map and result list for searchRoutes; each call builds a fresh list and returns
     * it.
     */
    HashMap<String, String> map;
    ArrayList<HashMap<String, String>> mylist2;
    String dirlinnam = "";
    String fline = "";
    String tline = "";
    String flinnam = "";
    String tlinnam = "";
    String dirline = "";
    String constnname = "";
    String constn = "";
    String sstnr = "";
    String dstnr = "";
    String sname = "";
    String dname = "";
    /**
     * While routes are being built this is the id of the last route stored, and it is the key
     * shared by routelist and routelistdet rows; searchRoutes resets it to 0 afterwards and reuses
     * it to number the routes it reads back.
     */
    int counter = 0;
    int stops = 0;
    int changes = 0;
    /**
     * Keys of routes already stored, built from the first letters of line ids plus station ids, so
     * two line columns that share a first letter yield one route; nothing in this class clears it,
     * so keys stay for the life of the object.
     */
    List<String> dupCheck = new ArrayList<String>();
    /**
     * Comma list of the lines of the route being built: updateRouteListDet prepends each leg's
     * line and updateRouteListHeader writes the list to routelist and empties it. For example,
     * legs on x and then y give "y,x,".
     */
    String routeLines = "";
    /**
     * Passes DB_NAME and DB_VERSION to the helper; no file is touched until getWritableDatabase or
     * openDataBase runs.
     */
    public DBOps(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {}
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
        Log.i(this.getClass().getSimpleName(), "Inside OnUpgrade");
        myContext.deleteDatabase(DB_NAME);
        Log.i(this.getClass().getSimpleName(), "Existing Database Deleted");

        try {
            Log.i(DBOps.class.getName(), "Upgrading database from version "
                    + arg1 + " to " + arg2);

            Log.i(this.getClass().getSimpleName(), "Copy Database Method called from onUpgrade");
            copyDataBase();

        } catch (IOException e) {
            throw new Error("Error copying database");
        }
    }

    /**
     * If the file opens, getWritableDatabase is called only so that a version change triggers
     * onUpgrade. Otherwise it creates an empty database file in the database folder, the helper is
     * closed to release that file, and copyDataBase overwrites it with the asset.
     */
    public void createDataBase() throws IOException {// Creates a empty database on the system and rewrites it with your own database.
        Log.i(this.getClass().getSimpleName(), "Check if DB already exists");
        if (checkDataBase()) { //DB exists
            Log.i(this.getClass().getSimpleName(), "DB Already exists");
            Log.i(this.getClass().getSimpleName(), "Get Writable Database called to check if DBVERSION has increased and if DB needs copying");
            // If DB exists, open to check if Version has increased, if it has then onUpgrade will automatically call copyDataBase method to copy DB from Assets folder
            getWritableDatabase();
        }
        else { // DB does not exist, to be created
            Log.i(this.getClass().getSimpleName(), "DB Does not Exist, to be created");
            Log.i(this.getClass().getSimpleName(), "Get Writable Database being called to create empty DB file");
            // Create DB, copy file from Assets using copyDataBase method
            getWritableDatabase();
            // Releases the helper's handle on the empty file before copyDataBase overwrites that
            // file.
            this.close();
            try {
                // Copy DB file from Assets
                Log.i(this.getClass().getSimpleName(), "Copy Database being called from createDB");
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * A missing or unopenable file raises SQLiteException, which leaves checkDB null and yields
     * false. The handle is closed at once because only the result is needed.
     */
    private boolean checkDataBase() {
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        SQLiteDatabase checkDB = null;
        // checks if DB exists
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database does't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Overwrites any existing file at the resolved path. An IOException from opening, reading or
     * writing propagates to createDataBase or onUpgrade.
     */
    private void copyDataBase() throws IOException {
        //Copies DB file from Assets to standard location
        Log.i(this.getClass().getSimpleName(), "Inside copyDatabase");
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        OutputStream myOutput = new FileOutputStream(DB_PATH);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop; each pass writes only the
        // bytes actually read, up to 1024.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.i(this.getClass().getSimpleName(), "Copy Database completed");
    }

    /**
     * Opens a read-write handle straight on the file and stores it in DB; it is separate from the
     * helper's own handle.
     */
    public void openDataBase() throws SQLException {
        //Opens the Database
        Log.i(this.getClass().getSimpleName(), "Inside openDatabse DB being opened");
        DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        DB = SQLiteDatabase.openDatabase(DB_PATH, null,
                SQLiteDatabase.OPEN_READWRITE);
        Log.i(this.getClass().getSimpleName(), "DB opened");
    }

    /**
     * Closes DB first and then the helper's handle; the null check covers a close before
     * openDataBase has run.
     */
    @Override
    public synchronized void close() {
        // Closes the Database
        Log.i(this.getClass().getSimpleName(), "Inside close, DB being closed");
        
        if (DB != null) {
            DB.close();
        }
        super.close();
        Log.i(this.getClass().getSimpleName(), "Database Closed");
    }

    /**
     * Looks up the station the user picked, with Global.spinner choosing the target ("S" for
     * source, "D" for destination), and copies its id, coordinates, zone, x, y and usable lines
     * into the matching Global fields. The stations table has one column per line holding the
     * station's stop number on that line, or empty when the line does not serve it. If no row
     * matches, every value stays "" and the line list is empty. Needs Global.linesAll, which
     * fetchLineInclusion fills.
     */
    public void spinnerStationSelect(){
        List<String> linestemp = new ArrayList<String>();
        String stn = "";
        String selectstn = "";
        String lat = "";
        String lon = "";
        String lName = "";
        String x = "";
        String y = "";
        if (Global.spinner.equals("S")) {
            selectstn = Global.sname;
        }
        if (Global.spinner.equals("D")) {
            selectstn = Global.dname;
        }

        // The name is a bound argument, and only the first row with that name is read.
        String stationselect = "SELECT * FROM stations where name = ?";
        Cursor c11 = DB.rawQuery(stationselect, new String[]{selectstn});
        if (c11 != null)
        {
            if (c11.moveToFirst())
            {
                stn = c11.getString(c11.getColumnIndex("stn"));
                lat = c11.getString(c11.getColumnIndex("latitude"));
                lon = c11.getString(c11.getColumnIndex("longitude"));
                lName = c11.getString(c11.getColumnIndex("zone"));
                x = c11.getString(c11.getColumnIndex("x"));
                y = c11.getString(c11.getColumnIndex("y"));
                // Trace: with linesAll [x, y, z], a row whose x column holds "5", y "" and z "12",
                // and with z excluded, produces the list [x].
                for (int l = 0; l < Global.linesAll.size(); l++) {
                    String lineselect = Global.linesAll.get(l);
                    if (!c11.getString(c11.getColumnIndex(lineselect)).equals("")){
                        if (!Global.linesExcluded.contains(lineselect)) {
                            linestemp.add(lineselect);
                        }
                    }
                }
            }
            c11.close();
        }
        if (Global.spinner.equals("S")) {
            Global.sstn = stn;
            Global.sline = linestemp;
            Global.slat = lat;
            Global.slon = lon;
            Global.szone = lName;
            Global.sx = x;
            Global.sy = y;
        }
        if (Global.spinner.equals("D")) {
            Global.dstn = stn;
            Global.dline = linestemp;
            Global.dlat = lat;
            Global.dlon = lon;
            Global.dzone = lName;
            Global.dx = x;
            Global.dy = y;
        }
    }

    /**
     * Fills routelist and routelistdet with direct routes (one for each line both stations share)
     * and with one- and two-change routes (for each pair of different source and destination
     * lines), then reads them back sorted, capped by Global.limit, as display rows. Needs
     * spinnerStationSelect run for both stations, createEmptyRoutetables run on this connection,
     * and Global.vialist filled by lineDetails. Each row map has keys "1" to "6" and "rL". The
     * first row is a heading, and each route adds a title row, one row per leg, a
     * changes-and-stops row and a blank row, so two one-leg routes give 1 + 2 × 4 = 9 rows.
     */
    public ArrayList<HashMap<String, String>> searchRoutes () { //direct and indirect route calculation
        mylist2 = new ArrayList<HashMap<String, String>>();
        map = new HashMap<String, String>();
        List<String> sline2 = new ArrayList<String>();
        List<String> dline2 = new ArrayList<String>();
        // Reset so that updateRouteListDet collects the lines of this search only.
        Global.routesLines = new ArrayList<String>();
        Global.routesLinesExcl = new ArrayList<String>();
        Global.linefiltration = new ArrayList<HashMap<String, String>>();
        int ssize = 0;
        if (Global.sline != null){
            sline2 = Global.sline;// Gets the lines of the source station
            ssize = sline2.size();
        }
        int dsize = 0;
        if (Global.dline != null){
            dline2 = Global.dline; // Gets the lines of the destination station
            dsize = dline2.size();
        }

        // Turns the excluded list into an SQL IN list: "[x, y]" becomes "('x, y')", then "('x','
        // y')", and removing the spaces gives "('x','y')". An empty list "[]" becomes "('')",
        // which matches no line.
        String excl = Global.linesExcluded.toString();
        if (excl == null || excl.equals("")) {
            excl = "(' ')";
        }else{
            excl = excl.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
        }

        String sline = sline2.toString();//List to string
        if (sline == null || sline.equals("")) {
            sline = "(' ')";
        }else{
            sline = sline.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");//Replaces characters to format string within parentheses
        }
        // Keeps the connections that leave one of the source's lines and touch no excluded line;
        // indirectRoute joins this table with tconnections for two-change routes. Without IF NOT
        // EXISTS the statement throws if fconnections already exists, and temporary tables last
        // until the connection closes.
        String foneChange="CREATE TEMPORARY TABLE fconnections AS SELECT * FROM connections WHERE fline in "+sline+" AND fline NOT IN "+excl+" AND tline NOT IN "+excl;
        DB.execSQL(foneChange);
        String dline = dline2.toString();//List to string
        if (dline == null || dline.equals("")) {
            dline = "(' ')";
        }else{
            dline = dline.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");//Replaces characters to format string within parentheses
        }
        // Same as fconnections, but for connections that arrive on one of the destination's lines.
        String ttwoChange="CREATE TEMPORARY TABLE tconnections AS SELECT * FROM connections WHERE tline in "+dline+" AND fline NOT IN "+excl+" AND tline NOT IN "+excl;
        DB.execSQL(ttwoChange);
        dirline = "";
        // Each line in both lists gives one direct route. directRoute reads the line from the
        // dirline field, not from a parameter.
        for ( int i=0; i < ssize; i++) {// Checking if dirline has lines selected by both Source and Destinations
            // Null or empty entries in either list are passed over in both loops.
            if (sline2.get(i) == null || sline2.get(i).equals("")){continue;}
            for ( int j=0; j < dsize; j++) {
                if (dline2.get(j) == null || dline2.get(j).equals("")){continue;}
                if (sline2.get(i).equals(dline2.get(j))) {
                    dirline = sline2.get(i);
                    if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "line: " + dirline);}
                    directRoute(); //Direct Route!
				}
            }
        }
        // fline and tline are set as fields before each indirectRoute call, which reads them
        // instead of parameters; pairs of equal lines are skipped because the direct pass covers
        // them.
        for (int i=0; i < ssize; i++) {// Every pair of different source and destination lines
            if (sline2.get(i) == null || sline2.get(i).equals("")){continue;}
			for (int j = 0; j < dsize; j++) {
                if (dline2.get(j) == null || dline2.get(j).equals("")){continue;}
                fline = "";
                tline = "";
                if (!sline2.get(i).equals(dline2.get(j))) {
                    fline = sline2.get(i);
                    tline = dline2.get(j);
                    if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Fline: " + fline + " Tline: " + tline);}
                    indirectRoute(); //Indirect Route!!!
                }
            }
        }
        // Heading row whose texts come from string resources; keys "4" to "6" and "rL" are blank.
        map = new HashMap<String, String>();
        map.put("1", this.myContext.getResources().getString(R.string.sRline));
        map.put("2", this.myContext.getResources().getString(R.string.sRfrom));
        map.put("3", this.myContext.getResources().getString(R.string.sRto));
        map.put("4", "");
        map.put("5", "");
        map.put("6", "");
        map.put("rL", "");
        mylist2.add(map);
        // From here counter no longer names stored route ids; it numbers the routes in the order
        // they are read back.
        counter = 0;
        String selectroutes="";
        // stops and changes are stored as quoted text, so CAST makes the ordering numeric; as
        // text, "12" sorts before "3". When both flags are "Y", the changes ordering, assigned
        // second, is the one used.
        if(Global.sortByStops.equals("Y")){
            selectroutes="SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER) LIMIT "+Global.limit;

        }
        if(Global.sortByChanges.equals("Y")){
            selectroutes="SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER) LIMIT "+Global.limit;

        }
        if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Start read Routes from Temp table");}
        Cursor c = DB.rawQuery(selectroutes, null);
        if (c != null)
        {
            while (c.moveToNext())
            {
                counter = counter + 1;
                // counterValue is the route id under which the legs of this route were stored.
                String counterValue = c.getString(c.getColumnIndex("counter"));
                String changes = c.getString(c.getColumnIndex("changes"));
                String stops = c.getString(c.getColumnIndex("stops"));
                String routeLinesVal = c.getString(c.getColumnIndex("routeLines"));
                map = new HashMap<String, String>();
                map.put("1", "");
                // The title row is numbered by position in the sorted result, not by the stored
                // route id.
                map.put("2", String.format(this.myContext.getResources().getString(R.string.sRCounter), counter));
                map.put("3", "");
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL",routeLinesVal);
                mylist2.add(map);

                // Fetches the leg rows stored under the same route id as this routelist row.
                String selectlegs = "SELECT * FROM routelistdet WHERE counter = '" + counterValue + "'";
                Cursor C001 = DB.rawQuery(selectlegs, null);

                if(C001 != null)
                {
                    while(C001.moveToNext())
                    {

                        // The leg fields map in order to keys "1" to "6": line name, from name, to
                        // name, from stop number, to stop number and line id.
                        String linnam = C001.getString(C001.getColumnIndex("linnam"));
                        String sname = C001.getString(C001.getColumnIndex("sname"));
                        String dname = C001.getString(C001.getColumnIndex("dname"));
                        String sstnr = C001.getString(C001.getColumnIndex("sstnr"));
                        String dstnr = C001.getString(C001.getColumnIndex("dstnr"));
                        String line = C001.getString(C001.getColumnIndex("line"));

                        map = new HashMap<String, String>();
                        map.put("1", linnam);
                        map.put("2", sname);
                        map.put("3", dname);
                        map.put("4", sstnr);
                        map.put("5", dstnr);
                        map.put("6", line);
                        map.put("rL",routeLinesVal);
                        mylist2.add(map);
                    }
                    C001.close();
                }

                // Summary row; the sRChanges and sRStops formats receive the stored text values.
                map = new HashMap<String, String>();
                map.put("1", "");
                map.put("2", String.format(this.myContext.getResources().getString(R.string.sRChanges), changes));
                map.put("3", String.format(this.myContext.getResources().getString(R.string.sRStops), stops));
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL",routeLinesVal);
                mylist2.add(map);

                // Blank separator row that still carries rL, so any row can be tied back to its
                // route's lines.
                map = new HashMap<String, String>();
                map.put("1", "");
                map.put("2", "");
                map.put("3", "");
                map.put("4", "");
                map.put("5", "");
                map.put("6", "");
                map.put("rL",routeLinesVal);
                mylist2.add(map);
            }
            c.close();
        }
        if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "End of reading Routes from Temp table");}
        // Global.counter receives the number of routes read back, which is at most Global.limit.
        Global.counter = Integer.toString(counter);
        return(mylist2);
    }

    // Routes from fline to tline with one or two changes
	private void indirectRoute () {
        if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Start Indirect Route class");}

        // Stop numbers of source and destination on the from line and the to line
        String sstnrF = "";
        String sstnrT = "";
        String dstnrT = "";
        String dstnrF = "";
		// One query returns both stations' rows, and the id comparison decides which variables
		// each row fills. sstnrF and dstnrT are non-empty because fline and tline come from the
		// stations' own line lists.
		String allstnrselect = "SELECT * FROM stations where stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";
		Cursor c2 = DB.rawQuery(allstnrselect, null);

		if (c2 != null) 
		{
			while (c2.moveToNext()) 
			{
				String stn = c2.getString(c2.getColumnIndex("stn"));
				
				if (stn.equals(Global.sstn)) 
				{
					sstnrF = c2.getString(c2.getColumnIndex(fline));
                    sstnrT = c2.getString(c2.getColumnIndex(tline));
				}
				
				if (stn.equals(Global.dstn)) 
				{
					dstnrT = c2.getString(c2.getColumnIndex(tline));
                    dstnrF = c2.getString(c2.getColumnIndex(fline));
				}
			}
			
			c2.close();
		}

		// Get the names of both lines
        String flinename = "";
        String tlinename = "";
		// Display names of both lines from one query, matched by line id.
		String c2select1 = "SELECT * FROM lines where line = '" + fline + "' or line = '" + tline + "'";
		Cursor c501 = DB.rawQuery(c2select1, null);

		if (c501 != null) {
			while (c501.moveToNext()) {
				String line = c501.getString(c501.getColumnIndex("line"));

				if (line.equals(fline)) {
					flinename = c501.getString(c501.getColumnIndex("name"));
				}

				if (line.equals(tline)) {
					tlinename = c501.getString(c501.getColumnIndex("name"));
				}
			}

			c501.close();
		}
		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Reading One Change Connection"); }


        String excl = Global.linesExcluded.toString();
        if (excl == null || excl.equals("")) {
            excl = "(' ')";
        }else{
            excl = excl.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
        }
        // One-change candidates: every connection station listed for this from line and to line,
        // leaving out excluded lines.
        String myQuery="SELECT * FROM connections where fline = '" + fline + "' AND tline ='" +tline+"' AND fline NOT IN "+excl+" AND tline NOT IN "+excl;
        Cursor c3 = DB.rawQuery(myQuery, null);

		if (c3 != null) 
		{
            String betweenfline = "";
            String betweentline = "";
            String betweenname = "";
			while (c3.moveToNext()) 
			{
				String constnvalue = c3.getString(c3.getColumnIndex("constn"));

				// A connection at the source or destination itself would make a leg with no ride,
				// so it is logged and skipped.
				if (!constnvalue.equals(Global.sstn) && !constnvalue.equals(Global.dstn)) 
				{
					//get the connection station details
					String selectbetnstn = "SELECT * FROM stations where stn = '" + constnvalue + "'";

					Cursor c4 = DB.rawQuery(selectbetnstn, null);
					if (c4 != null) 
					{
						if (c4.moveToFirst()) 
						{
							betweenname = c4.getString(c4.getColumnIndex("name"));
                            betweenfline = c4.getString(c4.getColumnIndex(fline));
                            betweentline = c4.getString(c4.getColumnIndex(tline));
						}
						c4.close();
					}

                    // Skip if the destination lies on the from line between source and connection
                    if (!dstnrF.equals(""))
                    {
                        int intsstnr = Integer.parseInt(sstnrF);
                        int intdstnr = Integer.parseInt(dstnrF);
                        int intbetween = Integer.parseInt(betweenfline);

                        if ((intdstnr > intsstnr && intdstnr < intbetween) || (intdstnr > intbetween && intdstnr < intsstnr)) {
                            if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline);}
                            continue;
                        }
                    }

                    // Skip if the source lies on the to line between connection and destination
                    if (!sstnrT.equals(""))
                    {
                        int intsstnr = Integer.parseInt(sstnrT);
                        int intdstnr = Integer.parseInt(dstnrT);
                        int intbetween = Integer.parseInt(betweentline);

                        if ((intsstnr > intbetween && intsstnr < intdstnr) || (intsstnr > intdstnr && intsstnr < intbetween)) 
                        {
                            if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline);}
                            continue;
                        }
                    }

                    // An equal stop number would mean the connection is the source's own stop on
                    // fline or the destination's own stop on tline, so no route is stored.
                    if (!sstnrF.equals(betweenfline) && !dstnrT.equals(betweentline))
                    {
                        // The key joins the first letters of both lines with the connection id, so
                        // the same change through another line column with the same first letter
                        // is stored only once.
                        String tempexist = fline.substring(0, 1) + tline.substring(0, 1) + constnvalue;

                        if (dupCheck.contains(tempexist)) {
                            if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline + constnvalue);}
                            continue;
                        } else {
                            dupCheck.add(fline.substring(0, 1) + tline.substring(0, 1) + constnvalue);
                        }

                        // New route id; changes and stops are recomputed from zero for this route.
                        counter = counter + 1;

                        changes = 0;
                        stops = 0;

                        sname = Global.sname;
                        dname = Global.dname;

                        // Replaces the source or destination name with its vianame when
                        // Global.vialist has an entry for that station on the line used; once
                        // countcheck reaches 2, both names are found and the scan stops.
                        int countcheck =0;
                        for ( int i=0; i < Global.vialist.size(); i++) {

                            HashMap<String, String> mapvia = Global.vialist.get(i);

                            String viastn = mapvia.get("stn");
                            String vialine = mapvia.get("line");
                            String vianame = mapvia.get("vianame");

                            if (viastn.equals(Global.sstn) && vialine.equals(fline)) {
                                sname = vianame;
                                countcheck=countcheck+1;
                            }

                            if (viastn.equals(Global.dstn) && vialine.equals(tline)) {
                                dname = vianame;
                                countcheck=countcheck+1;
                            }
                            if (countcheck==2){
                                break;
                            }
                        }

                        // First leg, from the source to the connection on fline; changes then
                        // counts the change to the second leg.
                        updateRouteListDet(Integer.toString(counter), flinename, sname, betweenname, sstnrF, betweenfline, fline);
                        if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + flinename + "', '" + sname + "', '" + betweenname + "', '" + sstnrF + "', '" + betweenfline + "', '" + fline);}
                        changes = changes + 1;

                        // The connection's name at the start of the second leg may also be
                        // replaced by a vianame for tline.
                        for ( int i=0; i < Global.vialist.size(); i++) {

                            HashMap<String, String> mapvia = Global.vialist.get(i);

                            String viastn = mapvia.get("stn");
                            String vialine = mapvia.get("line");
                            String vianame = mapvia.get("vianame");

                            if (viastn.equals(constnvalue) && vialine.equals(tline)) {
                                betweenname = vianame;
                                break;
                            }

                        }
                        updateRouteListDet(Integer.toString(counter), tlinename, betweenname, dname, betweentline, dstnrT, tline);
                        if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + tlinename + "', '" + betweenname + "', '" + dname + "', '" + betweentline + "', '" + dstnrT + "', '" + tline);}

                        // Stops add up differences in stop numbers: source 3 to connection 7 gives
                        // 4, and connection 2 to destination 10 on tline gives 8, for 12 in total.
                        stops = Math.abs(Integer.parseInt(sstnrF) - Integer.parseInt(betweenfline));
                        stops = stops + (Math.abs(Integer.parseInt(betweentline) - Integer.parseInt(dstnrT)));

                        updateRouteListHeader(Integer.toString(counter), changes, stops);
                    }
				}
				else
				{
					if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + tline + constnvalue);}
				}
			}
			c3.close();
		}
		else
		{
			if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "No One Change Connection found");}
		}

        // The two-change search runs when the limit exceeds 20 or when counter is still below 20;
        // for example, a limit of 10 with counter at 25 skips it.
        int searchTwoChangeRoutes = 0;
        if (Global.limit > 20 || counter < 20){
            searchTwoChangeRoutes = 1;
        }

        if (searchTwoChangeRoutes == 1)
        {
            if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Reading Two Change Connections");}
            // Pairs a connection leaving fline with one entering tline, where the first's target
            // line is the second's origin line, giving routes fline, middle line, tline. The WHERE
            // clause uses the column aliases, which SQLite accepts.
            String c5select1 = "SELECT f.fline AS 'ffline', f.tline AS 'ftline', f.constn AS 'fconstn', t.fline AS 'tfline', t.tline AS 'ttline', t.constn AS 'tconstn' FROM fconnections AS f JOIN tconnections AS t ON f.tline = t.fline WHERE ffline = '" + fline + "' AND ttline = '" + tline + "'";

            Cursor c5 = DB.rawQuery(c5select1, null);

            if (c5 != null)
            {
                String betweenfline = "";  // first connection on the from line
                String betweentline = "";  // second connection on the to line
                String betweenname = "";   // first connection name
                String betweenmline = "";  // first connection on the middle line
                String betweenmline2 = ""; // second connection on the middle line
                String smline = "";        // source on the middle line
                String betweenname2 = "";  // second connection name
                String dmline = "";        // destination on the middle line
                String mlinnam = "";       // middle line name

                while (c5.moveToNext())
                {
                    // fconnstn is the change from fline onto the middle line ftline, and tconstn
                    // is the change from the middle line onto tline.
                    String fltstation = c5.getString(c5.getColumnIndex("fconstn"));
                    String fltftline = c5.getString(c5.getColumnIndex("ftline"));
                    String fltstation2 = c5.getString(c5.getColumnIndex("tconstn"));

                    //get the middle line name
                    String allline = "SELECT * FROM lines where line = '" + fltftline + "'";
                    Cursor c501x = DB.rawQuery(allline, null);

                    if (c501x != null)
                    {
                        if (c501x.moveToFirst())
                        {
                            mlinnam = c501x.getString(c501x.getColumnIndex("name"));
                        }

                        c501x.close();
                    }

                    // Drops pairs where either connection is the source or destination, or where
                    // both connections are the same station, since one leg would then have no
                    // ride.
                    if (fltstation.equals(Global.sstn) || fltstation.equals(Global.dstn) || fltstation2.equals(Global.sstn) || fltstation2.equals(Global.dstn) || fltstation.equals(fltstation2)) 
                    {
                        if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + "-" + fltstation + "-" + fltftline + "-" + fltstation2 + "-" + tline);}
                        continue;
                    }

                    //get all station line details
                    String selectbetnstn = "SELECT * FROM stations where stn = '" + fltstation + "' OR stn = '" + fltstation2 + "' OR stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";

                    Cursor c4 = DB.rawQuery(selectbetnstn, null);

                    if (c4 != null) 
                    {
                        while (c4.moveToNext()) 
                        {
                            String stn = c4.getString(c4.getColumnIndex("stn"));

                            if (stn.equals(fltstation)) {
                                betweenname = c4.getString(c4.getColumnIndex("name"));
                                betweenfline = c4.getString(c4.getColumnIndex(fline));
                                betweenmline = c4.getString(c4.getColumnIndex(fltftline));
                            }

                            if (stn.equals(fltstation2)) {
                                betweenname2 = c4.getString(c4.getColumnIndex("name"));
                                betweenmline2 = c4.getString(c4.getColumnIndex(fltftline));
                                betweentline = c4.getString(c4.getColumnIndex(tline));
                            }

                            if (stn.equals(Global.sstn)) {
                                smline = c4.getString(c4.getColumnIndex(fltftline));
                            }

                            if (stn.equals(Global.dstn)) {
                                dmline = c4.getString(c4.getColumnIndex(fltftline));
                            }
                        }

                        c4.close();
                    }

                    // The same pass-through checks on the from line and the to line as in the
                    // one-change search.
                    if (!dstnrF.equals(""))
                    {
                        int intsstnr = Integer.parseInt(sstnrF);
                        int intdstnr = Integer.parseInt(dstnrF);
                        int intbetween = Integer.parseInt(betweenfline);

                        if ((intdstnr > intsstnr && intdstnr < intbetween) || (intdstnr > intbetween && intdstnr < intsstnr))
                        {
                            if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Skip: " + flinename + Global.sname + betweenname + sstnrF + betweenfline + fline);}
                            continue;
                        }
                    }

                    if (!sstnrT.equals(""))
                    {
                        int intsstnr = Integer.parseInt(sstnrT);
                        int intdstnr = Integer.parseInt(dstnrT);
                        int intbetween = Integer.parseInt(betweentline);

                        if ((intsstnr > intbetween && intsstnr < intdstnr) || (intsstnr > intdstnr && intsstnr < intbetween)) 
                        {
                            if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Skip: " + tlinename + betweenname2 + Global.dname + betweentline + dstnrT + tline);}
                            continue;
                        }
                    }

                    // When the source is on the middle line, the candidate is skipped if its stop
                    // lies strictly between the two connections, because the middle leg would pass
                    // through it.
                    if (!smline.equals(""))
                    {
                        int intbetween1 = Integer.parseInt(betweenmline);
                        int intsstnr = Integer.parseInt(smline);
                        int intbetween2 = Integer.parseInt(betweenmline2);

                        if ((intsstnr > intbetween1 && intsstnr < intbetween2) || (intsstnr > intbetween2 && intsstnr < intbetween1)) 
                        {
                            if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Skip: S " + mlinnam + betweenname + betweenname2 + betweenmline + betweenmline2 + fltftline);}
                            continue;
                        }
                    }

                    // The same check for the destination on the middle line.
                    if (!dmline.equals(""))
                    {
                        int intbetween1 = Integer.parseInt(betweenmline);
                        int intdstnr = Integer.parseInt(dmline);
                        int intbetween2 = Integer.parseInt(betweenmline2);

                        if ((intdstnr > intbetween1 && intdstnr < intbetween2) || (intdstnr > intbetween2 && intdstnr < intbetween1)) 
                        {
                            if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Skip: D " + mlinnam + betweenname + betweenname2 + betweenmline + betweenmline2 + fltftline);}
                            continue;
                        }
                    }

                    // A leg whose two ends have equal stop numbers has no stops, so such a
                    // candidate is dropped.
                    if (sstnrF.equals(betweenfline) || betweenmline.equals(betweenmline2) || betweentline.equals(dstnrT))
                    {
                        continue;
                    }

                    // Key parts: letter of the from line, first connection, letter of the middle
                    // line, second connection, letter of the to line.
                    String tempexist = fline.substring(0, 1) + fltstation + fltftline.substring(0, 1) + fltstation2 + tline.substring(0, 1);

                    if (dupCheck.contains(tempexist)) {
                        if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + fltstation + fltftline + fltstation2 + tline);}
                        continue;
                    } else {
                        dupCheck.add(fline.substring(0, 1) + fltstation + fltftline.substring(0, 1) + fltstation2 + tline.substring(0, 1));
                    }

                    counter = counter + 1;
                    changes = 0;
                    stops = 0;

                    sname = Global.sname;
                    dname = Global.dname;

                    int countcheck =0;
                    for ( int i=0; i < Global.vialist.size(); i++)
                    {

                        HashMap<String, String> mapvia = Global.vialist.get(i);

                        String viastn = mapvia.get("stn");
                        String vialine = mapvia.get("line");
                        String vianame = mapvia.get("vianame");


                        if (viastn.equals(Global.sstn) && vialine.equals(fline))
                        {
                            sname = vianame;
                            countcheck=countcheck+1;
                        }

                        if (viastn.equals(Global.dstn) && vialine.equals(tline))
                        {
                            dname = vianame;
                            countcheck=countcheck+1;
                        }
                        if (countcheck==2){
                            break;
                        }

                    }

                    // Three legs follow, and changes ends at 2 after the middle leg.
                    updateRouteListDet(Integer.toString(counter), flinename, sname, betweenname, sstnrF, betweenfline, fline);
                    if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + flinename + "', '" + sname + "', '" + betweenname + "', '" + sstnrF + "', '" + betweenfline + "', '" + fline);}
                    changes = changes + 1;

                    for ( int i=0; i < Global.vialist.size(); i++) 
                    {

                        HashMap<String, String> mapvia = Global.vialist.get(i);

                        String viastn = mapvia.get("stn");
                        String vialine = mapvia.get("line");
                        String vianame = mapvia.get("vianame");

                        // The first connection's name at the start of the middle leg may be
                        // replaced by a vianame for the middle line.
                        if (viastn.equals(fltstation) && vialine.equals(fltftline)) 
                        {
                            betweenname = vianame;
                            break;
                        }

                    }

                    updateRouteListDet(Integer.toString(counter), mlinnam, betweenname, betweenname2, betweenmline, betweenmline2, fltftline);
                    if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + mlinnam + "', '" + betweenname + "', '" + betweenname2 + "', '" + betweenmline + "', '" + betweenmline2 + "', '" + fltftline);}
                    changes = changes + 1;


                    for ( int i=0; i < Global.vialist.size(); i++) {
                        HashMap<String, String> mapvia = Global.vialist.get(i);
                        String viastn = mapvia.get("stn");
                        String vialine = mapvia.get("line");
                        String vianame = mapvia.get("vianame");

                        // The second connection's name at the start of the last leg may be
                        // replaced by a vianame for tline.
                        if (viastn.equals(fltstation2) && vialine.equals(tline)) {
                            betweenname2 = vianame;
                            break;
                        }
                    }

                    updateRouteListDet(Integer.toString(counter), tlinename, betweenname2, dname, betweentline, dstnrT, tline);
                    if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + tlinename + "', '" + betweenname2 + "', '" + dname + "', '" + betweentline + "', '" + dstnrT + "', '" + tline);}

                    // Example: 3 to 7 on fline is 4, 5 to 9 on the middle line is 4, and 2 to 6 on
                    // tline is 4, for 12 stops.
                    stops = Math.abs(Integer.parseInt(sstnrF) - Integer.parseInt(betweenfline));
                    stops = stops + (Math.abs(Integer.parseInt(betweenmline) - Integer.parseInt(betweenmline2)));
                    stops = stops + (Math.abs(Integer.parseInt(betweentline) - Integer.parseInt(dstnrT)));

                    updateRouteListHeader(Integer.toString(counter), changes, stops);


                }

                c5.close();
            }
        }

		
		if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "End Indirect Route class");}
	}

	/**
	 * Inserts one leg row with bound arguments, prepends its line to routeLines for the pending
	 * header, and adds the line once to Global.routesLines. Every caller follows its legs with
	 * updateRouteListHeader for the same counter, which writes routeLines and then empties it.
	 */
	private void updateRouteListDet (String counter, String linnam, String sname0, String dname0, String sstnr0, String dstnr0, String line) { //triggered by directroute and indirectroute
        String insertDir = "INSERT INTO routelistdet VALUES (?, ?, ?, ?, ?, ?, ?)";
		DB.execSQL(insertDir, new Object[]{counter, linnam, sname0, dname0, sstnr0, dstnr0, line});
        routeLines=line+","+routeLines;
        if(!Global.routesLines.contains(line)){
            Global.routesLines.add(line);
        }
	}

	/**
	 * Writes the route header with the legs' accumulated routeLines, then clears it so the next
	 * route starts empty; changes and stops are stored as quoted strings, which is why
	 * searchRoutes casts them.
	 */
	private void updateRouteListHeader (String counter, int changes, int stops) {
		String insertDir = "INSERT INTO routelist VALUES ('" + counter + "', '" + changes + "', '" + stops + "', '" + routeLines + "' )";
		DB.execSQL(insertDir);
        routeLines="";
	}

	/**
	 * Stores one direct route on dirline: the source and destination stop numbers on that line,
	 * the line's display name, the station names with vialist substitutions, then a single leg and
	 * a header with zero changes.
	 */
	private void directRoute () { //Get current Direct Route, insert it in routelist and routelistdet and add it to global list

		if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Start Direct Route class");}



		// Only one direct route per first letter of a line id; a second line column with the same
		// letter is skipped.
		if (dupCheck.contains(dirline.substring(0, 1))) {
			if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Duplicate Direct Route: " + dirline);}
			return;
		}

		
		dupCheck.add(dirline.substring(0, 1));
		
		//get the stop numbers on the line
		String selectstops1 = "SELECT * FROM stations where stn = '" + Global.sstn + "'";
		Cursor c7 = DB.rawQuery(selectstops1, null);
		if (c7 != null) // Looks for source station in DB
		{
			if (c7.moveToFirst()) 
			{
				// The column named by dirline holds this station's stop number on that line.
				sstnr = c7.getString(c7.getColumnIndex(dirline));
            }
			c7.close();
		}
		
		String selectstops2 = "SELECT * FROM stations where stn = '" + Global.dstn + "'";
		Cursor c8 = DB.rawQuery(selectstops2, null);

		if (c8 != null) 
		{
			if (c8.moveToFirst()) 
			{
				dstnr = c8.getString(c8.getColumnIndex(dirline));
            }
			c8.close();
		}
		
		// The route id is assigned before the legs and header are written, so both share it.
		counter = counter + 1;

		// get line name
		String selectstops3 = "SELECT * FROM lines where line = '" + dirline + "'";
		Cursor c9 = DB.rawQuery(selectstops3, null);
		if (c9 != null) 
		{
			if (c9.moveToFirst()) 
			{
				dirlinnam = c9.getString(c9.getColumnIndex("name"));
			}
			c9.close();
		}
		// get station names not vias
		sname = Global.sname;
		dname = Global.dname;

	// Check for s & d stations and if there are no vias then record the details				
		int countcheck = 0;
		for ( int i=0; i < Global.vialist.size(); i++) {
			HashMap<String, String> mapvia = Global.vialist.get(i);
			String viastn = mapvia.get("stn");
			String vialine = mapvia.get("line");
			String vianame = mapvia.get("vianame");

			if (viastn.equals(Global.sstn) && vialine.equals(dirline))  
			{
				sname = vianame;
				countcheck=countcheck+1;

			}
			if (viastn.equals(Global.dstn) && vialine.equals(dirline))  
			{
				dname = vianame;
				countcheck=countcheck+1;
			}
            if (countcheck==2){
                break;
            }


		}

		updateRouteListDet(Integer.toString(counter), dirlinnam, sname, dname, sstnr, dstnr, dirline);

		if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "Dir " + Integer.toString(counter) + "', '" + dirlinnam + "', '" + sname + "', '" + dname + "', '" + sstnr + "', '" + dstnr + "', '" + dirline + "' )");}
 
		changes = 0;
		stops = 0;
		// Example: stop numbers 4 and 11 on the line give |4 − 11| = 7 stops.
		stops = Math.abs(Integer.parseInt(sstnr) - Integer.parseInt(dstnr));
		updateRouteListHeader(Integer.toString(counter), changes, stops);
		if (Global.log == 1) {Log.i(this.getClass().getSimpleName(), "End Direct Route class");}

	}

	/**
	 * Fills Global.stnlineslist for the screen named by Global.lineDetailsCallingActivity, and
	 * always reloads Global.vialist. "Main" lists every station on Global.line in stop order, and
	 * "RouteList" lists the stations between Global.stnrf and Global.stnrt in Global.ascdesc
	 * order; both start with a heading row and leave out the line's via stations.
	 * "MainSpinnerTouch" or "" refills Global.stations with live stations whose id is below 1000
	 * and that are served by a line that is not excluded. A blank row is appended after the
	 * stations, and the list is added to without being cleared.
	 */
	public void lineDetails() {
		String allstns = "";
		String allvia = "";
        Global.linemap = new HashMap<String, String>();
		if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList") ) {
			allstns = "SELECT a.line AS 'line', a.name AS 'linename',"
					+ "a.branfrom AS 'branfrom', b.name AS 'branfromname',"
					+ "a.branto AS 'branto', c.name AS 'brantoname',"
					+ "a.include AS 'include' "
					+ "FROM lines AS a INNER JOIN stations AS b ON b.stn = a.branfrom "
					+ "INNER JOIN stations AS c ON c.stn = a.branto "
					+ " where a.line = '" + Global.line + "'";

			Cursor c1 = DB.rawQuery(allstns, null);//Gets the line details
			String brantoname = "";
			String branfromname = "";
			String linename = "";
			if (c1 != null) {
				if (c1.moveToFirst()) {
					linename = c1.getString(c1.getColumnIndex("linename"));
					branfromname = c1.getString(c1.getColumnIndex("branfromname"));
					brantoname = c1.getString(c1.getColumnIndex("brantoname"));
				}
				c1.close();
			}
			String branch = "";
			// Any ascdesc value other than "ASC" or "" reverses the heading, so "DESC" shows the
			// branto name first.
			if (!Global.ascdesc.equals("ASC") && !Global.ascdesc.equals("")) {
				branch = brantoname + " -> " + branfromname;
			} else {
				branch = branfromname + " -> " + brantoname;
			}
            Global.linenam = linename;
            Global.linemap.put("name", linename + " (" + branch + ")");
            Global.linemap.put("lat", "");
            Global.linemap.put("lon", "");
            Global.stnlineslist.add(Global.linemap);
		}
		Global.vialist = new ArrayList<HashMap<String, String>>();
		// Each vialist entry links a station and a line to the name of its viastn; route building
		// and the listing below read these entries.
		allvia = "SELECT a.stn, a.line, a.viastn, b.name AS 'vianame' FROM viastn AS a JOIN stations AS b ON b.stn = a.viastn";
		Cursor c03 = DB.rawQuery(allvia, null);
		if (c03 != null) {
			while (c03.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("stn", c03.getString(c03.getColumnIndex("stn")));
				map.put("line", c03.getString(c03.getColumnIndex("line")));
				map.put("vianame", c03.getString(c03.getColumnIndex("vianame")));
				Global.vialist.add(map);
			}
			c03.close();
		}
		allstns = "SELECT * FROM stations ";

		if (Global.lineDetailsCallingActivity.equals("Main")) {
			// Line ids are column names of stations, so Global.line selects the column, and CAST
			// orders the rows by stop number numerically.
			allstns = "SELECT * FROM stations where " + Global.line + " <> ''  ORDER BY CAST("
					+ Global.line + " AS INTEGER) ";
		}
		if (Global.lineDetailsCallingActivity.equals("RouteList")) {
			// Numeric bounds on the line column, with Global.stnrf and Global.stnrt placed into
			// the SQL as given.
			allstns = "SELECT * FROM stations WHERE CAST(" + Global.line
					+ " AS INTEGER) >= " + Global.stnrf + " AND CAST("
					+ Global.line + " AS INTEGER) <= " + Global.stnrt
					+ " ORDER BY CAST(" + Global.line + " AS INTEGER) "
					+ Global.ascdesc;
		}

		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
            // Global.stations starts with the entry "select", followed by station names in name
            // order.
            Global.stations.clear();
            Global.stations.add("select");
			allstns = "SELECT * FROM stations "
					 + " WHERE CAST (stn AS INTEGER) < 1000 AND live = 'Y' order by name"
			;
		}

		Cursor c1 = DB.rawQuery(allstns, null);

		if (c1 != null) {
			loop:
			while (c1.moveToNext()) {
				Global.linemap = new HashMap<String, String>();
				String name = c1.getString(c1.getColumnIndex("name"));
				String stn = c1.getString(c1.getColumnIndex("stn"));
				if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {
					String viaexist = "";
					// A station listed in vialist for this line is left out of the listing, and
					// continue loop moves on to the next row.
					for (int i = 0, size = Global.vialist.size(); i < size; i++) {
						HashMap<String, String> mapvia = Global.vialist.get(i);
						String viastn = mapvia.get("stn");
						String vialine = mapvia.get("line");
						if (viastn.equals(stn) && vialine.equals(Global.line)) {
							viaexist = "Y";
							break;
						}
					}

					// Via stations of this line are not listed
					if (viaexist.equals("Y")) {
						continue loop;
					}
				}
                Global.linemap.put("stn", stn);

                Global.linemap.put("name", name);

				int size = Global.linesAll.size();
                List<String> linestemp = new ArrayList<String>();
                String include ="";
				// For each line serving the station, its stop number is stored under the line id
				// and its first letter is noted; include becomes "Y" as soon as any serving line
				// is not excluded.
				for (int i = 0; i < size; i++) {
					String line = Global.linesAll.get(i);
					String index = c1.getString(c1.getColumnIndex(line));
					if (!index.equals("")) {
                        linestemp.add(line.substring(0,1));
                        Global.linemap.put(line,index);
                        if(!Global.linesExcluded.contains(line)){
                            include="Y";
                        }
					}
				}

                // Letter keys "a" to "l" hold the padded short name for that letter, or "" when no
                // serving line starts with it; "l" is padded with one space on each side and the
                // others with two. Other letters get no key.
                if(linestemp.contains("a")){
                    Global.linemap.put("a","  " + Global.shortnameMap.get("a") + "  ");
                }else{
                    Global.linemap.put("a","");
                }

                if(linestemp.contains("b")){
                    Global.linemap.put("b","  " + Global.shortnameMap.get("b") + "  ");
                }else{
                    Global.linemap.put("b","");
                }

                if(linestemp.contains("c")){
                    Global.linemap.put("c","  " + Global.shortnameMap.get("c") + "  ");
                }else{
                    Global.linemap.put("c","");
                }

                if(linestemp.contains("d")){
                    Global.linemap.put("d","  " + Global.shortnameMap.get("d") + "  ");
                }else{
                    Global.linemap.put("d","");
                }

                if(linestemp.contains("e")){
                    Global.linemap.put("e","  " + Global.shortnameMap.get("e") + "  ");
                }else{
                    Global.linemap.put("e","");
                }

                if(linestemp.contains("f")){
                    Global.linemap.put("f","  " + Global.shortnameMap.get("f") + "  ");
                }else{
                    Global.linemap.put("f","");
                }

                if(linestemp.contains("g")){
                    Global.linemap.put("g","  " + Global.shortnameMap.get("g") + "  ");
                }else{
                    Global.linemap.put("g","");
                }

                if(linestemp.contains("h")){
                    Global.linemap.put("h","  " + Global.shortnameMap.get("h") + "  ");
                }else{
                    Global.linemap.put("h","");
                }

                if(linestemp.contains("i")){
                    Global.linemap.put("i","  " + Global.shortnameMap.get("i") + "  ");
                }else{
                    Global.linemap.put("i","");
                }

                if(linestemp.contains("j")){
                    Global.linemap.put("j","  " + Global.shortnameMap.get("j") + "  ");
                }else{
                    Global.linemap.put("j","");
                }

                if(linestemp.contains("k")){
                    Global.linemap.put("k","  " + Global.shortnameMap.get("k") + "  ");
                }else{
                    Global.linemap.put("k","");
                }

                if(linestemp.contains("l")){
                    Global.linemap.put("l"," " + Global.shortnameMap.get("l") + " ");
                }else{
                    Global.linemap.put("l","");
                }



				Global.linemap.put("lat", c1.getString(c1.getColumnIndex("latitude")));
				Global.linemap.put("lon", c1.getString(c1.getColumnIndex("longitude")));
                Global.linemap.put("xcoord", c1.getString(c1.getColumnIndex("x")));
                Global.linemap.put("ycoord", c1.getString(c1.getColumnIndex("y")));
                Global.linemap.put("live", c1.getString(c1.getColumnIndex("live")));

				// The listing modes keep every station; the spinner modes keep only stations with
				// a usable line and also add their names to Global.stations.
				if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
                    Global.stnlineslist.add(Global.linemap); //Stores all station details and for each station, a dict with their lines (codes for the lines)
                }
				if ((Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) && include.equals("Y")) {

                    Global.stnlineslist.add(Global.linemap);
                    Global.stations.add(name);
                }
			}
            // Closing blank row with name, lat and lon set to "".
            Global.linemap = new HashMap<String, String>();
            Global.linemap.put("name", "");
            Global.linemap.put("lat", "");
			Global.linemap.put("lon", "");
			Global.stnlineslist.add(Global.linemap);
			c1.close();
		}
	}

	/**
	 * Sets Global.nearbystation to the station in Global.stations nearest the last known position,
	 * measured as the sum of the absolute latitude and longitude differences; differences of 0.01
	 * and 0.02 give 0.03. Candidates go into a temporary table, and the smallest sum is read back
	 * through ORDER BY. The CREATE has no IF NOT EXISTS, so while nearstation exists a second call
	 * on the same connection throws. If no station matches, nearbystation keeps its old value.
	 */
	public void searchStationNearby () { 		//nearby station
		DB.execSQL("CREATE TEMPORARY TABLE nearstation (name,diffsum)");
		String whr = "SELECT * FROM stations";
		Cursor c12 = DB.rawQuery(whr, null);//Get all stations. For each station, calculate latlon difference between currentlat,lon and station

		if (c12 != null){
			if (c12.moveToFirst()) {
				do {
					String stationName1 = c12.getString(c12.getColumnIndex("name"));
					if (Global.stations.contains(stationName1)) {
						double latdiff = Math.abs(c12.getDouble(c12.getColumnIndex("latitude")) - Global.lastKnownLat);
						double londiff = Math.abs(c12.getDouble(c12.getColumnIndex("longitude")) - Global.lastKnownLon);
						String sqlins = "INSERT into nearstation(name,diffsum) VALUES(?,?)";
						DB.execSQL(sqlins, new Object[]{stationName1, latdiff + londiff});
					}
				} while (c12.moveToNext());
			}
			c12.close();
		}

		String whr2 = "SELECT * FROM nearstation ORDER by diffsum";
		Cursor c23 = DB.rawQuery(whr2, null);
		if (c23 != null)
		{
			if (c23.moveToFirst()) 
			{
				Global.nearbystation = c23.getString(c23.getColumnIndex("name"));
			}
			c23.close();
		}
	}

	/**
	 * Creates the untyped temporary tables that searchRoutes writes to; this must run on the
	 * connection before searchRoutes, and without IF NOT EXISTS a second call throws while the
	 * tables exist.
	 */
	public void createEmptyRoutetables () {
		String routelist = "CREATE TEMPORARY TABLE routelist (counter, changes, stops, routeLines)";
		DB.execSQL(routelist);
		String routelistdet = "CREATE TEMPORARY TABLE routelistdet (counter, linnam, sname, dname, sstnr, dstnr, line)";
		DB.execSQL(routelistdet);
	}

	/**
	 * Stores five settings under fixed ids 10 to 14, creating userparams if needed; INSERT OR
	 * REPLACE on the primary key overwrites earlier values, so there is at most one row per id.
	 */
	public void saveUserSettings() {

		String createsetting = "CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)";
		DB.execSQL(createsetting);

		String sql = "INSERT OR REPLACE INTO userparams VALUES (10,'" + Global.toggleVibration + "')";
		DB.execSQL(sql);

		sql = "INSERT OR REPLACE INTO userparams VALUES (11,'" + Global.toggleToast + "')";
		DB.execSQL(sql);

		sql = "INSERT OR REPLACE INTO userparams VALUES (12,'" + Global.langset + "')";
		DB.execSQL(sql);

		sql = "INSERT OR REPLACE INTO userparams VALUES (13,'" + Global.tooltip + "')";
		DB.execSQL(sql);

		sql = "INSERT OR REPLACE INTO userparams VALUES (14,'" + Global.toggleEnhStationSearch + "')";
		DB.execSQL(sql);


	}

	/**
	 * Reads userparams back into the same Global fields by id. An id missing from the table leaves
	 * its field unchanged, and id 13 is parsed as an integer only when it is non-empty.
	 */
	public void getUserSettings() {

		String getsetting = "CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)";
		DB.execSQL(getsetting);

		String sql = "SELECT * FROM userparams";

		Cursor cursor = DB.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getInt(cursor.getColumnIndex("_id")) == 10) {
						Global.toggleVibration = cursor.getString(cursor
								.getColumnIndex("value"));
					}

					if (cursor.getInt(cursor.getColumnIndex("_id")) == 11) {
						Global.toggleToast = cursor.getString(cursor
								.getColumnIndex("value"));
					}

					if (cursor.getInt(cursor.getColumnIndex("_id")) == 12) {
						Global.langset = cursor.getString(cursor
								.getColumnIndex("value"));
					}

					if (cursor.getInt(cursor.getColumnIndex("_id")) == 13) {
						String tmp = cursor.getString(cursor
								.getColumnIndex("value"));

						if (tmp != null && !tmp.equals("")) {
							Global.tooltip = Integer
									.parseInt(cursor.getString(cursor
											.getColumnIndex("value")));
						}
					}

					if (cursor.getInt(cursor.getColumnIndex("_id")) == 14) {
						Global.toggleEnhStationSearch = cursor.getString(cursor
								.getColumnIndex("value"));
					}

				} while (cursor.moveToNext());

			}
			cursor.close();
		}
	}

	/**
	 * Returns one entry per distinct first letter of the line ids, in query order, holding the
	 * upper-cased letter and the name of the first line seen with that letter; Locale.UK keeps the
	 * upper-casing independent of the device locale.
	 */
	public ArrayList<HashMap<String, String>> fetchLines () {
		ArrayList<HashMap<String, String>> linesdetails = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		List<String> templin = new ArrayList<String>();
		String allstns = "";
		allstns = "SELECT * from lines";
		Cursor c1 = DB.rawQuery(allstns, null);

		if (c1 != null) {
			while (c1.moveToNext()) {
				String line = c1.getString(c1.getColumnIndex("line"));
				String linename = c1.getString(c1.getColumnIndex("name"));
				String lcode = line.substring(0, 1);
				if (!templin.contains(lcode)) {
					map = new HashMap<String, String>();
					map.put("lincode", lcode.toUpperCase(Locale.UK));
					map.put("name", linename);
					linesdetails.add(map);
					templin.add(lcode);
				}
			}
			c1.close();
		}
		return (linesdetails);
	}

    /**
     * Loads every line with its endpoint station names and include flag into Global.lineinclusion,
     * appends each id to Global.linesAll, and maps each id's first letter to its short name. It
     * syncs Global.linesExcluded from the flag: "OFF" adds the line, "ON" removes it, and any
     * other value leaves the list as it is. The inner joins drop lines whose branfrom or branto
     * station is not in stations.
     */
    public void fetchLineInclusion () {
        ArrayList<HashMap<String, String>> linesincldetails = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        String allstns = "";
        allstns = "SELECT a.line AS 'line', a.name AS 'linename', a.branfrom AS 'branfrom', b.name AS 'branfromname', a.branto AS 'branto', c.name AS 'brantoname', a.include AS 'include',  a.shortname AS 'lineshortname' "
                + "FROM lines AS a INNER JOIN stations AS b ON b.stn = a.branfrom "
                + "INNER JOIN stations AS c ON c.stn = a.branto ";
        Cursor c1 = DB.rawQuery(allstns, null);

        if (c1 != null) {
            while (c1.moveToNext()) {
                String line = c1.getString(c1.getColumnIndex("line"));
                String linename = c1.getString(c1.getColumnIndex("linename"));
                String branfromname = c1.getString(c1.getColumnIndex("branfromname"));
                String brantoname = c1.getString(c1.getColumnIndex("brantoname"));
                String include = c1.getString(c1.getColumnIndex("include"));
                String shortname = c1.getString(c1.getColumnIndex("lineshortname"));
                String branch = branfromname + " -> " + brantoname;

                map = new HashMap<String, String>();
                map.put("line", line);
                map.put("linename", linename);
                map.put("branch", branch);
                map.put("include" , include);
                // changed starts blank; updateLineInclusion writes back only the entries set to
                // "Y".
                map.put("changed" , "");

                linesincldetails.add(map);
                Global.linesAll.add(line);
                Global.shortnameMap.put(line.substring(0,1),shortname);

                if(include.equals("OFF") && !Global.linesExcluded.contains(line)){
                    Global.linesExcluded.add(line);
                }
                if(include.equals("ON") && Global.linesExcluded.contains(line)){
                    Global.linesExcluded.remove(line);

                }
            }
            c1.close();
        }
        Global.lineinclusion = linesincldetails;
    }

    /**
     * Writes the include value of each Global.lineinclusion entry marked changed "Y" back to the
     * lines table, then clears the mark so a later call does not write it again.
     * Global.linesExcluded is not touched here.
     */
    public void updateLineInclusion() {

        if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {

            HashMap<String, String> map;
            for (int i = 0, size = Global.lineinclusion.size(); i < size; i++) {
                map = Global.lineinclusion.get(i);
                String changed = map.get("changed");
                if (changed.equals("Y")) {
                    String line = map.get("line");
                    String value = map.get("include");
                    String sql = "UPDATE lines SET include = '" + value + "' WHERE line = '" + line + "'";
                    DB.execSQL(sql);
                    map.put("changed", "");
                }
            }
        }
    }


}
