/*
 * Plain Gson model for a weather response, holding status fields, a prompt text, an integer
 * temperature and a nested extra carrying a log id and a server time value.
 */
package com.ss.android.ugc.live.tools.edit.view.infosticker.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class WeatherModel {

    private int statusCode;
    private String message;
    private String statusMsg;
    private String prompts;
    private ServerTimeExtra extra;
    /**
     * The explicit name keeps the JSON key fixed at "temperature" whatever field naming policy the
     * Gson instance applies; the other fields depend on that policy.
     */
    @SerializedName("temperature")
    private int temperature;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPrompts() {
        return prompts;
    }

    public void setPrompts(String prompts) {
        this.prompts = prompts;
    }

    public ServerTimeExtra getExtra() {
        return extra;
    }

    public void setExtra(ServerTimeExtra extra) {
        this.extra = extra;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    @Keep
    public static class ServerTimeExtra {
        private String logid;
        /**
         * Read from the JSON key "now" and kept as a long; its unit is whatever the response
         * sends.
         */
        private long now;

        public long getNow() {
            return now;
        }

        public void setNow(long now) {
            this.now = now;
        }

        public String getLogid() {
            return logid;
        }

        public void setLogid(String logid) {
            this.logid = logid;
        }

        /**
         * Prints both fields, quoting logid, for use in logs.
         */
        @Override
        public String toString() {
            return "{" +
                    "now=" + now +
                    ", logid='" + logid + '\'' +
                    '}';
        }
    }
}
