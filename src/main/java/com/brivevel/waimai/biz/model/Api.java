/*
 * Server address constants; HttpUtil sends every request to BASE_API_URL.
 */
package com.brivevel.waimai.biz.model;

public class Api {

    /**
     * Requests for every endpoint go to this one address; HttpUtil names the endpoint in the API
     * parameter instead.
     */
    public static String BASE_API_URL = "https://api.example/api.php";
   public static String IMAGE_ADDRESS = "http://test.example/attachs/";

}
