package com.norlarix.mexicocitymetro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State shared by the screens, the adapters and DBOps for the life of the app's process.
 */
public class Global {

    // Source ("S") and destination ("D") stations, set by spinnerStationSelect
    public static String spinner = "";
    public static String sname = "";
    public static String dname = "";
    public static String sstn = "";
    public static String dstn = "";
    public static List<String> sline = new ArrayList<String>();
    public static List<String> dline = new ArrayList<String>();
    public static String slat = "";
    public static String slon = "";
    public static String dlat = "";
    public static String dlon = "";
    public static String szone = "";
    public static String dzone = "";
    public static String sx = "";
    public static String sy = "";
    public static String dx = "";
    public static String dy = "";

    // Lines: all codes, the excluded ones, inclusion rows, short names and the names list
    public static List<String> linesAll = new ArrayList<String>();
    public static List<String> linesExcluded = new ArrayList<String>();
    public static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
    public static HashMap<String, String> shortnameMap = new HashMap<String, String>();
    public static ArrayList<HashMap<String, String>> linenames = new ArrayList<HashMap<String, String>>();

    // Route search
    public static String sortByStops = "Y";
    public static String sortByChanges = "";
    public static int limit = 10;
    public static String counter = "";
    public static List<String> routesLines = new ArrayList<String>();
    public static List<String> routesLinesExcl = new ArrayList<String>();
    public static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> vialist = new ArrayList<HashMap<String, String>>();

    // Station lists: the chooser names and the rows that SpLineAdapter shows
    public static List<String> stations = new ArrayList<String>();
    public static ArrayList<HashMap<String, String>> stnlineslist = new ArrayList<HashMap<String, String>>();
    public static HashMap<String, String> linemap = new HashMap<String, String>();
    public static String lineDetailsCallingActivity = "";
    public static String SpAdapterCallingActivity = "Main";
    public static String line = "";
    public static String linenam = "";
    public static String stnrf = "";
    public static String stnrt = "";
    public static String ascdesc = "";

    // Nearest station
    public static double lastKnownLat = 0;
    public static double lastKnownLon = 0;
    public static String nearbystation = "";

    // User settings, saved in userparams
    public static String toggleVibration = "OFF";
    public static String toggleToast = "ON";
    public static String toggleEnhStationSearch = "S";
    public static String langset = "Default";
    public static int tooltip = 1;

    public static String toastFilterOnce = "";
    public static String webservice = "";
    // 1 writes the route search's trace to the log
    public static int log = 0;
}
