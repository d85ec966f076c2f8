/*
 * Turns a navigation property list into header items with their sub items, kept in a lazily
 * created shared instance, and resolves the configured start page and sub element against them.
 * parsePlist must run first: until then the list is empty and the start page name is null. The raw
 * plist text is cached separately in private SharedPreferences and can be read back later with
 * getCachedNavigationPlist.
 */
package com.zallador.mdrmigration.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zallador.mdrmigration.model.navigation.NavigationHeaderItem;
import com.zallador.mdrmigration.model.navigation.NavigationSubItem;
import com.zallador.mdrmigration.push.PushUtils;

import java.util.ArrayList;
import java.util.List;

public class MDRJumpNavigation {

    private static final String ROOT = "items";
    private static final String TITLE = "itemTitle";
    private static final String TITLE_ALT = "itemTitleAlt";
    private static final String ASSET = "itemAsset";
    private static final String SEGUE = "itemSegue";
    private static final String SUB = "subItems";
    private static final String URL = "itemURL";
    private static final String ID = "id";
    private static final String START_PAGE = "itemStartSegue";
    private static final String START_PAGE_SUB = "subElement";
    private static final String HIDE = "itemHide";

    public static final String SEGUE_ONAIR = "showOnAir";
    public static final String SEGUE_WEBSOURCE = "showWebSource";
    public static final String SEGUE_RADIO = "radio";
    public static final String SEGUE_PODCAST = "showPodcast";
    public static final String SEGUE_PHOTOS = "showPhotoAlbums";
    public static final String SEGUE_WEATHER = "showWeather";
	public static final String SEGUE_LINEUP = "showEvents";
    public static final String SEGUE_TRAFFIC = "showTraffic";
    public static final String SEGUE_REPORTER = "showReporter";
	public static final String SEGUE_SETTINGS = "showSettings";

    public static final String SEGUE_TOR_ALARM = "showTorAlarm";
    public static final String SEGUE_ALARM = "showAlarm";
    public static final String SEGUE_SLEEP_TIMER = "showSleepTimer";

    /**
     * Values for a sub item's hide field; HIDE_BOTH goes on the sub item that is built for a
     * header that has only a URL.
     */
    public static final String HIDE_SUB = "subnav";
    public static final String HIDE_MAIN = "mainnav";
    public static final String HIDE_BOTH = "both";

    private static MDRJumpNavigation instance;

    /**
     * Starts empty and is replaced by a new list on every parsePlist call, so earlier results are
     * dropped.
     */
    private List<NavigationHeaderItem> headerItems = new ArrayList<>();
    private String startPageName;
    private String subElement;

    private static final String SHARED_PREFS_NAVIGATION = "de.itcampus.mdr.NAVIGATION_DATA";
    private static final String KEY_NAVIGATION_PLIST = "key_navigation_plist";
	private static final String TITLE_WEATHER = "Wetter";
	private static final String TITLE_SETTINGS= "Einstellungen";
	private static final String TITLE_WEATHER_SUB_MY_WEATHER = "Mein Wetter";

    public static MDRJumpNavigation getInstance() {
        if (instance == null)
            instance = new MDRJumpNavigation();

        return instance;

    }

    public MDRJumpNavigation() {
    }

    /**
     * Rebuilds headerItems in document order with two filters and one insertion. The
     * TITLE_WEATHER_SUB_MY_WEATHER sub item under the TITLE_WEATHER header is dropped, the tor
     * alarm header is dropped when soccer push is off, and a settings header follows each lineup
     * header.
     */
    public void parsePlist(NSDictionary rootDict, Context context) {

        // The start page fields are assigned only when START_PAGE is present, so a plist without
        // it keeps the start page and sub element from an earlier parse.
        if (rootDict.containsKey(START_PAGE)) {
            startPageName = rootDict.objectForKey(START_PAGE) != null ? rootDict.objectForKey(START_PAGE).toString() : "";
            if (rootDict.containsKey(START_PAGE_SUB)) {
                subElement = rootDict.objectForKey(START_PAGE_SUB) != null ? rootDict.objectForKey(START_PAGE_SUB).toString() : "";
            }
        }

        headerItems = new ArrayList<NavigationHeaderItem>();
        // The root dictionary must hold an array under ROOT whose entries are dictionaries,
        // otherwise the cast or getArray fails and parsing stops with an exception.
        NSArray rootItems = (NSArray) rootDict.objectForKey(ROOT);
        for (NSObject object : rootItems.getArray()) {
            NSDictionary item = (NSDictionary) object;
            // TITLE and SEGUE are required on every header. The optional fields fall back to null
            // for the asset, an empty string for the alternate title and -1 for the id, and an id
            // that is present must be numeric for parseInt.
            String title = item.objectForKey(TITLE).toString();
            String segue = item.objectForKey(SEGUE).toString();
            String asset = item.containsKey(ASSET) ? item.objectForKey(ASSET).toString() : null;
            String titleAlt = item.containsKey(TITLE_ALT) && item.objectForKey(TITLE_ALT) != null ? item.objectForKey(TITLE_ALT).toString() : "";
            int id = item.containsKey(ID) ? Integer.parseInt(item.objectForKey(ID).toString()) : -1;
            String url = null;
            ArrayList<NavigationSubItem> subItemList = new ArrayList<NavigationSubItem>();
            // Sub items are read only when SUB is present, and each one must carry a TITLE because
            // its toString is called without a null check.
            if (item.objectForKey(SUB) != null) {
                NSObject[] subItems = ((NSArray) item.objectForKey(SUB)).getArray();
                for (NSObject subObject : subItems) {
                    NSDictionary subItem = (NSDictionary) subObject;
                	// Nur wenn Hauptmenüeintrag nicht Wetter ist, oder Untermenüeintrag Mein Wetter nicht enthält
                	if ( (!title.equals(TITLE_WEATHER)) || (!subItem.objectForKey(TITLE).toString().equals(TITLE_WEATHER_SUB_MY_WEATHER)) ) {
                		String subTitle = subItem.objectForKey(TITLE).toString();
	                    String subUrl = subItem.objectForKey(URL) != null ? subItem.objectForKey(URL).toString() : "";
	                    String subSegue = subItem.objectForKey(SEGUE) != null ? subItem.objectForKey(SEGUE).toString() : "";
	                    // A missing sub item id becomes 0 and a missing hide value stays null; an
	                    // id that is not numeric makes parseInt throw.
	                    String id2 = subItem.objectForKey(ID) != null ? subItem.objectForKey(ID).toString() : "0";
	                    String subAlt = subItem.objectForKey(TITLE_ALT) != null ? subItem.objectForKey(TITLE_ALT).toString() : "";
	                    String hide = subItem.containsKey(HIDE) ? subItem.objectForKey(HIDE).toString() : null;
	                    subItemList.add(new NavigationSubItem(
	                            subTitle,
	                            subAlt,
	                            subUrl,
	                            subSegue,
	                            Integer.parseInt(id2),
	                            hide));
                	}
                }
            }

            // Header Item ohne SubItems
            if (item.containsKey(URL)) {
            	// A header with its own URL and no surviving sub items gets one built sub item
            	// that repeats its title, URL and segue, with id 0 and HIDE_BOTH. url is set only
            	// here, so a header that has sub items keeps a null url.
            	if (subItemList.isEmpty()) {
            			url =  item.objectForKey(URL).toString();
            			subItemList.add(new NavigationSubItem(
                            title,
                            null,
                            url,
                            segue,
                            0,
                            HIDE_BOTH));
                }
            }

            // Remove Alarm Menu Item if user has no push notifications allowed
            if (!segue.equalsIgnoreCase(SEGUE_TOR_ALARM) || PushUtils.isPushSoccerAllowed(context)) {
                // The header is added unless its segue equals showTorAlarm, ignoring case, while
                // soccer push is not allowed for this context.
                headerItems.add(new NavigationHeaderItem(
                        asset,
                        segue,
                        title,
                        titleAlt,
                        url,
                        subItemList,
                        id));
            }

            // Runs for every header, including a dropped one, and appends a settings header right
            // after a lineup header, so headers [A, showEvents, B] become [A, showEvents,
            // showSettings, B].
            addSettingsItemIfFestivalIsAvailable(segue);
        }

    }

    public List<NavigationHeaderItem> getHeaderItems() {
        return headerItems;
    }

    public String getStartPageName() {
        return startPageName;
    }

    /**
     * Can be called to check if specificed start page is a proper or not.
     * * As long as we only expose processed data, it is easy to guarantee that the page is valid :-)
     */
    public static boolean properStartPageSet() {
        // True only when a non-empty start page name is set and getStartPage finds a header with
        // that segue.
        return getInstance().getStartPageName() != null && !getInstance().getStartPageName().isEmpty() && getInstance().getStartPage() != null;
    }

    /**
     * Can be returned if the startPage is proper.
     * If all is correct, you should have a proper item for every segue that is specified.
     * Will default to null if nothing is in there
     */
    public NavigationHeaderItem getStartPage() {
        // Returns the first header whose segue equals the start page name exactly, or null when
        // none matches or no name is set.
        NavigationHeaderItem startPage = null;
        for (NavigationHeaderItem item : headerItems) {
            if (item.getSegue().equals(getStartPageName())) {
                startPage = item;
                break;
            }
        }
        return startPage;
    }

    public String getSubElement() {
        return subElement;
    }

    /**
     * Can be called to check if specificed start page SUB-ELEMENT is a proper or not.
     * * As long as we only expose processed data, it is easy to guarantee that the page is valid :-)
     */
    public static boolean properStartPageSubElementSet() {
        // The null and empty checks come first, so getStartPageSubItem, which lowercases the sub
        // element, is reached only with a value.
        return getInstance().getSubElement() != null && !getInstance().getSubElement().isEmpty() && getInstance().getStartPageSubItem() != null ;
    }

    /**
     * Can be returned if the startPage (and it's SUB-ELEMENT) is proper.
     * If all is correct, you should have a proper item for every segue that is specified.
     * Will default to null if nothing is in there
     */
    public NavigationSubItem getStartPageSubItem() {
        // Searches only the start page's sub items and compares titles with both lowercased,
        // returning the first match, so sub element "news" matches a sub item titled "News".
        // subElement must be non-null whenever the start page has sub items.
        NavigationSubItem subItem = null;
        NavigationHeaderItem startPage = getStartPage();
        if (startPage != null && startPage.getSubItems() != null && !startPage.getSubItems().isEmpty()) {
            for (NavigationSubItem item : startPage.getSubItems()) {
                if (item.getTitle().toLowerCase().equals(getSubElement().toLowerCase()) ) {
                   subItem = item;
                   break;
                }
            }
        }
        return subItem;
    }

    /**
     * Adds a settings item after the lineup item
     */
    private void addSettingsItemIfFestivalIsAvailable(String segue) {
		if (SEGUE_LINEUP.equals(segue)) {
			if (headerItems != null) {
				headerItems.add(new NavigationHeaderItem("",
						SEGUE_SETTINGS, TITLE_SETTINGS, null,
						null, new ArrayList<NavigationSubItem>(), -1));
			}
		}
	}

    /**
     * *************************************************************************************
     * Persistent Storage
     */

    // Caching of navigation information
    public static void cacheNavigationPlist(Context context, String plist) {
        // Stores the plist only when it is non-empty, so an empty value leaves an earlier cache in
        // place. commit writes synchronously, and any exception raised here is caught and ignored.
        try {
            SharedPreferences p = context.getSharedPreferences(MDRJumpNavigation.SHARED_PREFS_NAVIGATION, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = p.edit();
            if (plist != null && !plist.isEmpty()) {
                e.putString(MDRJumpNavigation.KEY_NAVIGATION_PLIST, plist);
                e.commit();
            }
        } catch (Exception e1) {
        }
    }

    public static boolean isCachedNavigationInformationAvailable(Context context) {
        SharedPreferences p = context.getSharedPreferences(MDRJumpNavigation.SHARED_PREFS_NAVIGATION, Context.MODE_PRIVATE);
        // True only when a non-empty plist is stored, which matches what cacheNavigationPlist
        // writes.
        return (p != null && p.contains(KEY_NAVIGATION_PLIST) && !p.getString(KEY_NAVIGATION_PLIST, "").isEmpty());
    }

    public static String getCachedNavigationPlist(Context context) {
        SharedPreferences p = context.getSharedPreferences(MDRJumpNavigation.SHARED_PREFS_NAVIGATION, Context.MODE_PRIVATE);
        return p.getString(MDRJumpNavigation.KEY_NAVIGATION_PLIST, "");
    }

}
