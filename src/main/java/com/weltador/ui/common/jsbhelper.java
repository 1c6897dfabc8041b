package com.weltador.ui.common;

import org.json.JSONException;
import org.json.JSONObject;

public class jsbhelper {

    /**
     * @return the object the text holds, or an empty one when the text is not a JSON object
     */
    public static JSONObject JSONParse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
