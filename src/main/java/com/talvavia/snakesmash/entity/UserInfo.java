/*
 * Carries the player's id and turns it into request params; each call returns a new map, so
 * callers may add to it.
 */
package com.talvavia.snakesmash.entity;

import java.util.HashMap;

/**
 * The player, as the server calls know them.
 */
public class UserInfo {
    public String user_id;

    public HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        return params;
    }
}
