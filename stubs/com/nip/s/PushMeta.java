// Stand-in for the maker's push-platform types (com.nip.s.PushMeta): only the members this project calls.
package com.nip.s;

/** Analysis info of one push message; a plain Gson-readable bean. */
public class PushMeta {
    private String batchId;
    private String custom;
    private String dataType;
    private String pushChannel;
    private String pushId;
    private String pushSource;

    public String getBatchId() {
        return batchId;
    }

    public String getCustom() {
        return custom;
    }

    public String getDataType() {
        return dataType;
    }

    public String getPushChannel() {
        return pushChannel;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushSource() {
        return pushSource;
    }
}
