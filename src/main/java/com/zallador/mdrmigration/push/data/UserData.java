/*
 * Holds a list of subscriptions, each pairing a content id with a type.
 */
package com.zallador.mdrmigration.push.data;

import java.util.List;

public class UserData {

    public List<Data> data;
    public String message;
    public boolean success;

    public class Data {

        public String contentId;
        public String type;

    }

}
