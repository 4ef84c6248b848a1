/*
 * Holds process-wide player settings in one lazily created instance: debug mode, live-to-VOD use,
 * a device-type code and the CDE ssl_auth value. Setters return the instance so calls can be
 * chained.
 */
package com.lecloud.config;

import com.lecloud.leutils.LeLog;
import com.lecloud.log.KLog;

public class LeCloudPlayerConfig {

    /**
     * KLog and LeLog are switched only through setDeveloperMode, not by this default.
     */
    private boolean developerMode = true;  //是否开发模式（debug时，设为true）

    private boolean useLiveToVod = false;

    private static LeCloudPlayerConfig instance;

    private int SSL_AUTH = 1;

    private LeCloudPlayerConfig() {
    }

    public synchronized static LeCloudPlayerConfig getInstance() {
        if (instance == null) {
            instance = new LeCloudPlayerConfig();
        }

        return instance;
    }

    public boolean isDeveloperMode() {
        return developerMode;
    }

    public LeCloudPlayerConfig setDeveloperMode(boolean developerMode) {
        this.developerMode = developerMode;
        // Both loggers follow the same flag. CDEParamsUtils reads the flag when it builds the CDE
        // init params to decide on log options.
        KLog.init(developerMode);
        LeLog.setLogToggle(developerMode);
        return this;
    }


    public static final String SPF_APP = "0";
    public static final String SPF_TV = "1";
    public static final String SPF_PAD = "2";

    /**
     * Holds one of the SPF_ codes, "0" (app) by default.
     */
    private String spf = SPF_APP;

    public String getSpf() {
        return spf;
    }

    public LeCloudPlayerConfig setIsApp() {
        spf = SPF_APP;
        return this;
    }

    public LeCloudPlayerConfig setIsTv() {
        spf = SPF_TV;
        return this;
    }

    public LeCloudPlayerConfig setIsPad() {
        spf = SPF_PAD;
        return this;
    }

    public boolean isUseLiveToVod() {
        return useLiveToVod;
    }

    public LeCloudPlayerConfig setUseLiveToVod(boolean useLiveToVod) {
        this.useLiveToVod = useLiveToVod;
        return this;
    }

    /**
     * 设置CDE初始化参数中的ssl_auth
     */
    public LeCloudPlayerConfig setSSL_AUTH(int ssl_auth) {
        // Read only when genCdeInitParams builds the CDE start parameters, so set it before
        // CDEHelper first starts CDE.
        this.SSL_AUTH = ssl_auth;
        return this;
    }

    public int getSSL_AUTH() {
        return SSL_AUTH;
    }


}
