package com.pelronor.hybird.md.engine.entity;

/**
 * Options of md.getMedia. Fields a page leaves out keep these defaults.
 */
public class MDMedia {
    /** "pic" or "video" */
    public String mediaType = "pic";
    /** "camera" or "album" */
    public String sourceType = "album";
    /** "url", or "base64" to get the picture's data too */
    public String destinationType = "url";
    /** "jpg" or "png" */
    public String encodingType = "jpg";
    /**
     * 50 when the page leaves quality out. Width and height default to 0.
     */
    public int quality = 50;
    public int targetWidth;
    public int targetHeight;
    /**
     * False unless the page asks for it.
     */
    public boolean saveToPhotoAlbum;
}
