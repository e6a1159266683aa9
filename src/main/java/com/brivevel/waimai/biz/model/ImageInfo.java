/*
 * Image address with its width and height, serializable for passing between components.
 */
package com.brivevel.waimai.biz.model;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String url;
    public float width;
    public float height;

    @Override
    public String toString() {
        // Produces text such as ImageInfo{url='a.jpg', width=100.0, height=50.0}; a null url
        // prints as url='null'.
        return "ImageInfo{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
