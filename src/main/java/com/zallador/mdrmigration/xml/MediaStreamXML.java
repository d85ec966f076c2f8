/*
 * Describes the available audio live streams. Each item has an id, a title and a config URL,
 * alongside the initial channel and whether the player shows at startup.
 */
package com.zallador.mdrmigration.xml;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediaStreamXML {

    public Media media;

    public class Media {
        public Audio audio;

        public class Audio {
            public List<Item> item;
            public int initialLiveStreamChannel;
            public boolean showPlayerOnStartup;

            public class Item implements Comparable<Item> {
                public int id;
                public String title;

                @SerializedName("avcustom_url")
                public String avCustomUrl;

                /**
                 * Orders items by ascending id, comparing instead of subtracting so large ids
                 * cannot overflow; ids 3 and 1 sort as 1, 3, and a null other counts as equal.
                 */
                @Override
                public int compareTo(Item another) {
                    if (another != null) {
                        if (id > another.id) {
                            return 1;
                        } else if (id < another.id) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                    return 0;
                }
            }
        }
    }

}
