/*
 * Mutable bag of request options: text fields default to null, int and long fields to 0. Every
 * setter stores its argument without range checks, so zero or negative sizes, retries, limits and
 * timeouts pass through untouched; setters with a same-named parameter rely on this to reach the
 * field.
 */
package com.evvevik.bcm.model;

public class RequestSettings {


    private String title = null;
    private String description = null;
    private String code = null;
    private String label = null;
    private String value = null;
    private String unit = null;
    private String comment = null;
    /**
     * A fresh instance reports width and height as 0 until setters run; nothing distinguishes an
     * explicit 0 from an unset value.
     */
    private int width = 0;
    private int height = 0;
    /**
     * timeoutMillis and startTime are long, so values past the int maximum of 2147483647 fit;
     * 3000000000, for example, is stored exactly.
     */
    private long timeoutMillis = 0;
    private long startTime = 0;
    private String tag = null;
    private int priority = 0;
    private int retries = 0;
    private int limit = 0;
    /**
     * url and path are kept as raw strings; no parsing, validation or joining happens here.
     */
    private String url = null;
    private String path = null;
    /**
     * setFlags replaces the whole int rather than combining bits with the previous value.
     */
    private int flags = 0;


    public String getTitle() {
        return title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getWidth() {
        return width;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getHeight() {
        return this.height;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getTag() {
        return tag;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getPriority() {
        return priority;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getRetries() {
        return retries;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public int getLimit() {
        return limit;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return this.url;
    }


}
