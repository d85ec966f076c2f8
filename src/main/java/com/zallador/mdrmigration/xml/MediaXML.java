/*
 * Maps the audio channel list and a podcast configuration URL. Each channel item carries its id,
 * titles, images, vote flags kept as strings, and a stream block with a now-playing URL and low
 * and high bitrate URLs.
 */
package com.zallador.mdrmigration.xml;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediaXML {

    public Media media;

    public class Media {

        public Audio audio;
        public Podcast podcast;

        public class Podcast {
            public String configURL;
        }

        public class Audio {
            public List<Item> item;

            public class Item {
                public String id;
                public String title;
                public String subtitle;
                public Images images;
                public Stream stream;
                public String dislikeAllowed;
                public String voteAllowed;

                /**
                 * Low and High share one shape, a bitrate string and a URL, and differ only in
                 * which key of bitrates they fill.
                 */
                public class Stream {
                    public NowPlaying nowplaying;
                    public Bitrates bitrates;

                    public class NowPlaying {
                        public String url;
                    }

                    public class Bitrates {
                        public Low low;
                        public High high;
                    }

                    public class Low {
                        public String bitrate;
                        public String url;
                    }

                    public class High {
                        public String bitrate;
                        public String url;
                    }
                }

                public class Images {
                    public List<ImageElement> image;

                    public class ImageElement {
                        @SerializedName("$")
                        public String imageUrl;
                        @SerializedName("@height")
                        public String height;
                        @SerializedName("@width")
                        public String width;
                    }
                }
            }
        }
    }
}
