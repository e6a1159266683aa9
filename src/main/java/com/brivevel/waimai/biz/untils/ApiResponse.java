/*
 * Envelope that HttpUtil.post parses each reply into: error code, message text and the DataInfos
 * payload.
 */
package com.brivevel.waimai.biz.untils;

import com.brivevel.waimai.biz.model.DataInfos;

public class ApiResponse {

    public int error;
    public String message;
    public DataInfos data;

    /**
     * getCode and setCode read and write error; getMsg and setMsg do the same for message.
     */
    public int getCode() {
        return error;
    }

    public void setCode(int code) {
        this.error = code;
    }

    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public DataInfos getData() {
        return data;
    }

    public void setData(DataInfos data) {
        this.data = data;
    }
}
