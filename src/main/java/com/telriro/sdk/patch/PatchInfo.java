/*
 * Parses an update-description JSON object into fields that Patcher reads: download URLs, the
 * expected patch and signing-certificate digests, the target version, the update type and the
 * dialog texts. Missing text fields fall back to built-in Chinese defaults, while missing URLs and
 * digests stay null. isValid gives a quick check that a patch URL and a positive version code were
 * supplied.
 */
package com.telriro.sdk.patch;

import org.json.JSONObject;

public class PatchInfo {

	/**
	 * 默认更新类型
	 */
    public static final int UPDATE_TYPE_DEFAULT = 0;

    /**
     * 强制更新类型
     */
    public static final int UPDATE_TYPE_COMPULSIVE = 1;
    
    /**
     * Kept so isValid can tell whether a source object was given; every field below is copied from
     * it once, in the constructor.
     */
    private JSONObject jsonObject;

    private String patchDownloadUrl; // APK补丁文件下载地址
    private String fullDownloadUrl; // APK完整文件下载地址
    private String patchFileMd5; // APK补丁文件MD5值
    private String keystoreMd5;
    private String keystoreSha1;

    private String newVersionName;
    private int newVersionCode;
    private int updateType;

    private String msgBoxTitle;
    private String confirmButtonText;
    private String cancelButtonText;
    private String releaseNotes; // 新版本信息

    public PatchInfo(JSONObject jsonObject) {
        this.jsonObject = jsonObject;

        // Absent keys yield null here, so callers must check these values before use; isValid
        // checks only the patch URL.
        this.patchDownloadUrl = jsonObject.optString("patch_url", null);
        this.fullDownloadUrl = jsonObject.optString("full_url", null);
        this.patchFileMd5 = jsonObject.optString("patch_md5", null);
        this.keystoreMd5 = jsonObject.optString("keystore_md5", null);
        this.keystoreSha1 = jsonObject.optString("keystore_sha1", null);

        this.newVersionName = jsonObject.optString("new_app_vname", null);
        // Defaults to 0, which isValid rejects.
        this.newVersionCode = jsonObject.optInt("new_app_vcode", 0);
        // 0 matches UPDATE_TYPE_DEFAULT; only 1 (UPDATE_TYPE_COMPULSIVE) hides the cancel button
        // in Patcher.
        this.updateType = jsonObject.optInt("update_type", 0);

        this.msgBoxTitle = jsonObject.optString("update_title", "发现新版本");
        this.confirmButtonText = jsonObject.optString("ok_btn_text", "确定");
        this.cancelButtonText = jsonObject.optString("cancel_btn_text", "取消");
        // A '|' in the notes becomes a line break, so "Bug fixes|Faster startup" shows as two
        // lines; missing notes become an empty string, not null.
        this.releaseNotes = jsonObject.optString("release_note", "").replace("|", "\n");
    }

    public String getPatchDownloadUrl() {
        return patchDownloadUrl;
    }

    public String getFullDownloadUrl() {
        return fullDownloadUrl;
    }

    public String getPatchFileMd5() {
        return patchFileMd5;
    }

    public String getKeystoreMd5() {
        return keystoreMd5;
    }

    public String getKeystoreSha1() {
        return keystoreSha1;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getMsgBoxTitle() {
        return msgBoxTitle;
    }

    public String getConfirmButtonText() {
        return confirmButtonText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }
    
    /**
     * True when a source object exists, a patch URL was given and the version code is positive;
     * the digests and the full URL are not checked.
     */
    public boolean isValid(){
    	return jsonObject != null && getPatchDownloadUrl() != null && getNewVersionCode() > 0;
    }
}
