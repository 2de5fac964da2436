/*
 * Parses a server reply into a result code, a message and an optional image id. fromJson returns
 * null when the input is empty or any parsing step throws. isSuccess checks the code.
 */
package com.ralrazo.hiapkangel.model;

import android.text.TextUtils;

import com.ralrazo.hiapkangel.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ApiResponse implements Serializable {

    private int code;
    private String message;
    private ImageData data;

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(ImageData data) {
        this.data = data;
    }

    /**
     * 200 is the only code treated as success.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    public static ApiResponse fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            ApiResponse response = new ApiResponse();
            // The code comes from the "ret" key.
            response.setCode(JsonUtils.getInt(object, "ret"));
            response.setMessage(JsonUtils.getString(object, "msg"));
            JSONObject dataObject = JsonUtils.getJSONObject(object, "data");
            // data stays null when the reply has no "data" object.
            if (dataObject != null) {
                ImageData data = new ImageData();
                data.setImageId(JsonUtils.getInt(dataObject, "imgId"));
                response.setData(data);
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public static class ImageData {
        private int imageId;

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }
    }
}
