/*
 * Runs on the main thread, because HttpClient posts both outcomes there. It passes each request's
 * type through unchanged, so CalendarUpdater can tell which update the answer belongs to.
 */
package com.ralrazo.hiapkangel.activity;

import com.ralrazo.hiapkangel.data.CalendarUpdater;
import com.ralrazo.hiapkangel.net.request.ResponseCallback;

import org.json.JSONObject;

/**
 * Hands each update answer to CalendarUpdater; a failed request changes nothing.
 */
class UpdateResponseCallback implements ResponseCallback<JSONObject> {

    final CalendarActivity owner;

    UpdateResponseCallback(CalendarActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int type, JSONObject data) {
        CalendarUpdater.handleResponse(owner, type, data);
    }

    @Override
    public void onFailure(int type, Exception e) {
    }
}
