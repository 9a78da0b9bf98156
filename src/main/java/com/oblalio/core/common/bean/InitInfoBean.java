/*
 * Gson fills these fields from the active reply's data by field name, so the tt_ names must match
 * the server's keys; the class has no setters.
 */
package com.oblalio.core.common.bean;

import java.io.Serializable;

/**
 * The "active" reply: login images per orientation and the analytics settings.
 */
public class InitInfoBean implements Serializable {
    private String horizontalImg;
    private String verticalImg;
    private String tt_app_id;
    private String tt_app_name;
    private String tt_channel;

    public String getHorizontalImg() { return horizontalImg; }
    public String getVerticalImg() { return verticalImg; }
    public String getTt_app_id() { return tt_app_id; }
    public String getTt_app_name() { return tt_app_name; }
    public String getTt_channel() { return tt_channel; }
}
