/*
 * Keeps one shared record of which leagues and matches the user follows for push messages, backed
 * by the loaded league tree and the user's subscription list. setPushBackendData must run first:
 * it stores the instance, has the tree fill its per-league and per-day match lists, and splits
 * subscription entries into league ids and match ids by type. The count methods read those two
 * lists to build labels. Each add or remove changes a list and then rewrites the subscription list
 * from both lists.
 */
package com.zallador.mdrmigration.push.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushBackendData {

    /**
     * Stays null until setPushBackendData is called, so getInstance returns null before that.
     */
    private static PushBackendData instance;

    //liga repository
    public transient List<String> aboLiga = new ArrayList<String>();
    public transient List<String> aboMatches = new ArrayList<String>();

    //type repository
    private static String TYPE_ANSETZUNG = "Ansetzung";
    private static String TYPE_LIGA = "Liga";

    //Liga and Matches
    public XMLData getXmlData;

    //Notification config
    public UserData getUserData;

    //Push state
    public PushState checkState;

    public static PushBackendData getInstance() {
        return instance;
    }

    public static void setPushBackendData(PushBackendData d){
        instance = d;
        instance.settingUpData();
    }

    /**
     * Calling this twice appends every id again. Types are matched ignoring case, and entries of
     * any other type are dropped.
     */
    public void settingUpData(){
        //set liga title for day
        getXmlData.setLigaTitleForDay();
        //set matches for liga and day
        getXmlData.setMatchesForLigaAndDay();
        //getting current config for xpush
        for(UserData.Data d:getUserData.data){
            if(d.type.equalsIgnoreCase(TYPE_ANSETZUNG)) aboMatches.add(d.contentId);
            else if(d.type.equalsIgnoreCase(TYPE_LIGA)) aboLiga.add(d.contentId);
        }
    }

    /**
     * Returns the first league whose text equals the title ignoring case, or null if none does.
     */
    public XMLData.Liga getLigaForTitle(String title){
        Iterator<XMLData.Liga> iterator = getXmlData.data.iterator();
        while(iterator.hasNext()){
            XMLData.Liga l = iterator.next();
            if(l.text.equalsIgnoreCase(title)) {
                return l;
            }
        }
        return null;
    }

    /**
     * A followed league wins over match counts. For example, if the league is not followed and 2
     * of its 5 match ids are followed, this returns "(2)". With none followed it returns an empty
     * string.
     */
    public String getMatchCountForLiga(XMLData.Liga l){
        if(aboLiga.contains(l.id)) return "(Alle Spiele)";
        else{
            int count = 0;
            for(String s:l.matches){ if(aboMatches.contains(s)) count++; }
            return (count!=0)? "("+count+")": "";
        }
    }

    public String getMatchCountForDay(XMLData.Day d){
        int count = 0;
        for(String s:d.matches){
            if(aboMatches.contains(s)) count++;
        }
        return count!=0? "("+count+")": "";
    }

    /**
     * Duplicates are not checked, and List.remove drops only one occurrence, so adding an id twice
     * needs two removes.
     */
    public void aboLigaAdd(String id){
        aboLiga.add(id);
        buildUserData();
    }

    public void aboLigaRemove(String id){
        aboLiga.remove(id);
        buildUserData();
    }

    public void aboMatchAdd(String id){
        aboMatches.add(id);
        buildUserData();
    }

    public void aboMatchRemove(String id){
        aboMatches.remove(id);
        buildUserData();
    }

    /**
     * Clears the existing list in place, then writes all league entries before all match entries.
     */
    private void buildUserData() {
        getUserData.data.clear();

        //adding data
        UserData.Data sub;
        for(String s:aboLiga){
            sub = new UserData().new Data();
            sub.contentId = s;
            sub.type = TYPE_LIGA;
            getUserData.data.add(sub);
        }

        for(String s:aboMatches){
            sub = new UserData().new Data();
            sub.contentId = s;
            sub.type = TYPE_ANSETZUNG;
            getUserData.data.add(sub);
        }
    }

}
