/*
 * Models a tree of leagues holding days, with days holding matches. After loading,
 * setLigaTitleForDay copies each league's text onto its days, and setMatchesForLigaAndDay builds
 * flat lists of match ids for each league and day.
 */
package com.zallador.mdrmigration.push.data;

import java.util.ArrayList;
import java.util.List;

public class XMLData {

    public List<Liga> data;
    public String message;
    public boolean success;

    public class Liga{
        public String id;
        public List<Day> children;
        public String text;
        public String type;
        transient public List<String> matches;
    }

    public class Day{
        public String id;
        public String date;
        public String type;
        public List<Match> children;
        public transient String ligaTitle;
        transient public List<String> matches;
    }

    public class Match{
        public String id;
        public String text;
        public String type;
        public String time;
    }

    public void setLigaTitleForDay(){
        for(Liga l:data){
            for(Day d:l.children){
                d.ligaTitle = l.text;
            }
        }
    }

    /**
     * A list is created only when a match is visited, so a league or day with no matches keeps a
     * null list. Running this twice appends every id again.
     */
    public void setMatchesForLigaAndDay(){
        for(Liga l:data){
            for(Day d:l.children){
                for(Match m:d.children){
                    if(l.matches==null) l.matches = new ArrayList<String>();
                    if(d.matches==null) d.matches = new ArrayList<String>();
                    l.matches.add(m.id);
                    d.matches.add(m.id);
                }
            }
        }
    }
}
