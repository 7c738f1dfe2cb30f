/* Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth): the look of the one-click login page.
 * Each Builder setter stores its value; the stand-in never shows the page. */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * Fields here are package-private with no getters, and cover only some options; the real SDK's
 * AuthUIConfig exposes getters and offers many more settings.
 */
public class AuthUIConfig {

    String authPageActInEnter;
    String authPageActInExit;
    String authPageActOutEnter;
    String authPageActOutExit;
    int screenOrientation;
    boolean lightColor;
    int navColor;
    int statusBarColor;
    int webViewStatusBarColor;
    int webNavColor;
    int webNavTextSizeDp;
    String navText;
    Drawable navReturnImgDrawable;
    int navReturnImgWidth;
    int navReturnImgHeight;
    Drawable logoImgDrawable;
    int logoWidth;
    int logoHeight;
    int logoOffsetY;
    int numberColor;
    int numberSizeDp;
    int numFieldOffsetY;
    int sloganTextColor;
    int sloganTextSizeDp;
    int sloganOffsetY;
    String sloganText;
    Drawable logBtnBackgroundDrawable;
    int logBtnWidth;
    int logBtnHeight;
    String logBtnText;
    int logBtnTextSizeDp;
    int logBtnOffsetY;
    int logBtnTextColor;
    boolean switchAccHidden;
    String switchAccText;
    int switchAccTextSizeDp;
    int switchAccTextColor;
    int switchOffsetY;
    String privacyBefore;
    int privacyOperatorIndex;
    String appPrivacyOneName;
    String appPrivacyOneUrl;
    String appPrivacyTwoName;
    String appPrivacyTwoUrl;
    int appPrivacyBaseColor;
    int appPrivacyLinkColor;
    String vendorPrivacyPrefix;
    String vendorPrivacySuffix;
    boolean checkboxHidden;
    boolean logBtnToastHidden;
    Drawable checkedImgDrawable;
    Drawable uncheckedImgDrawable;
    int checkBoxWidth;
    int checkBoxHeight;
    int privacyMargin;
    int privacyTextSizeDp;
    int privacyOffsetYBottom;

    /**
     * Every field starts at the Java default (0, false or null) in this stub, whereas the real SDK
     * applies its own default look for any option left unset.
     */
    AuthUIConfig() {
    }

    public static class Builder {

        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setAuthPageActIn(String authPageActInEnter, String authPageActInExit) {
            config.authPageActInEnter = authPageActInEnter;
            config.authPageActInExit = authPageActInExit;
            return this;
        }

        public Builder setAuthPageActOut(String authPageActOutEnter, String authPageActOutExit) {
            config.authPageActOutEnter = authPageActOutEnter;
            config.authPageActOutExit = authPageActOutExit;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            config.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setLightColor(boolean lightColor) {
            config.lightColor = lightColor;
            return this;
        }

        public Builder setNavColor(int navColor) {
            config.navColor = navColor;
            return this;
        }

        public Builder setStatusBarColor(int statusBarColor) {
            config.statusBarColor = statusBarColor;
            return this;
        }

        public Builder setWebViewStatusBarColor(int webViewStatusBarColor) {
            config.webViewStatusBarColor = webViewStatusBarColor;
            return this;
        }

        public Builder setWebNavColor(int webNavColor) {
            config.webNavColor = webNavColor;
            return this;
        }

        public Builder setWebNavTextSizeDp(int webNavTextSizeDp) {
            config.webNavTextSizeDp = webNavTextSizeDp;
            return this;
        }

        public Builder setNavText(String navText) {
            config.navText = navText;
            return this;
        }

        public Builder setNavReturnImgDrawable(Drawable navReturnImgDrawable) {
            config.navReturnImgDrawable = navReturnImgDrawable;
            return this;
        }

        public Builder setNavReturnImgWidth(int navReturnImgWidth) {
            config.navReturnImgWidth = navReturnImgWidth;
            return this;
        }

        public Builder setNavReturnImgHeight(int navReturnImgHeight) {
            config.navReturnImgHeight = navReturnImgHeight;
            return this;
        }

        public Builder setLogoImgDrawable(Drawable logoImgDrawable) {
            config.logoImgDrawable = logoImgDrawable;
            return this;
        }

        public Builder setLogoWidth(int logoWidth) {
            config.logoWidth = logoWidth;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            config.logoHeight = logoHeight;
            return this;
        }

        public Builder setLogoOffsetY(int logoOffsetY) {
            config.logoOffsetY = logoOffsetY;
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            config.numberColor = numberColor;
            return this;
        }

        public Builder setNumberSizeDp(int numberSizeDp) {
            config.numberSizeDp = numberSizeDp;
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            config.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            config.sloganTextColor = sloganTextColor;
            return this;
        }

        public Builder setSloganTextSizeDp(int sloganTextSizeDp) {
            config.sloganTextSizeDp = sloganTextSizeDp;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            config.sloganOffsetY = sloganOffsetY;
            return this;
        }

        public Builder setSloganText(String sloganText) {
            config.sloganText = sloganText;
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable logBtnBackgroundDrawable) {
            config.logBtnBackgroundDrawable = logBtnBackgroundDrawable;
            return this;
        }

        public Builder setLogBtnWidth(int logBtnWidth) {
            config.logBtnWidth = logBtnWidth;
            return this;
        }

        public Builder setLogBtnHeight(int logBtnHeight) {
            config.logBtnHeight = logBtnHeight;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            config.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogBtnTextSizeDp(int logBtnTextSizeDp) {
            config.logBtnTextSizeDp = logBtnTextSizeDp;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            config.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        public Builder setLogBtnTextColor(int logBtnTextColor) {
            config.logBtnTextColor = logBtnTextColor;
            return this;
        }

        public Builder setSwitchAccHidden(boolean switchAccHidden) {
            config.switchAccHidden = switchAccHidden;
            return this;
        }

        public Builder setSwitchAccText(String switchAccText) {
            config.switchAccText = switchAccText;
            return this;
        }

        public Builder setSwitchAccTextSizeDp(int switchAccTextSizeDp) {
            config.switchAccTextSizeDp = switchAccTextSizeDp;
            return this;
        }

        public Builder setSwitchAccTextColor(int switchAccTextColor) {
            config.switchAccTextColor = switchAccTextColor;
            return this;
        }

        public Builder setSwitchOffsetY(int switchOffsetY) {
            config.switchOffsetY = switchOffsetY;
            return this;
        }

        public Builder setPrivacyBefore(String privacyBefore) {
            config.privacyBefore = privacyBefore;
            return this;
        }

        public Builder setPrivacyOperatorIndex(int privacyOperatorIndex) {
            config.privacyOperatorIndex = privacyOperatorIndex;
            return this;
        }

        public Builder setAppPrivacyOne(String appPrivacyOneName, String appPrivacyOneUrl) {
            config.appPrivacyOneName = appPrivacyOneName;
            config.appPrivacyOneUrl = appPrivacyOneUrl;
            return this;
        }

        public Builder setAppPrivacyTwo(String appPrivacyTwoName, String appPrivacyTwoUrl) {
            config.appPrivacyTwoName = appPrivacyTwoName;
            config.appPrivacyTwoUrl = appPrivacyTwoUrl;
            return this;
        }

        public Builder setAppPrivacyColor(int appPrivacyBaseColor, int appPrivacyLinkColor) {
            config.appPrivacyBaseColor = appPrivacyBaseColor;
            config.appPrivacyLinkColor = appPrivacyLinkColor;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String vendorPrivacyPrefix) {
            config.vendorPrivacyPrefix = vendorPrivacyPrefix;
            return this;
        }

        public Builder setVendorPrivacySuffix(String vendorPrivacySuffix) {
            config.vendorPrivacySuffix = vendorPrivacySuffix;
            return this;
        }

        public Builder setCheckboxHidden(boolean checkboxHidden) {
            config.checkboxHidden = checkboxHidden;
            return this;
        }

        public Builder setLogBtnToastHidden(boolean logBtnToastHidden) {
            config.logBtnToastHidden = logBtnToastHidden;
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable checkedImgDrawable) {
            config.checkedImgDrawable = checkedImgDrawable;
            return this;
        }

        public Builder setUncheckedImgDrawable(Drawable uncheckedImgDrawable) {
            config.uncheckedImgDrawable = uncheckedImgDrawable;
            return this;
        }

        public Builder setCheckBoxWidth(int checkBoxWidth) {
            config.checkBoxWidth = checkBoxWidth;
            return this;
        }

        public Builder setCheckBoxHeight(int checkBoxHeight) {
            config.checkBoxHeight = checkBoxHeight;
            return this;
        }

        public Builder setPrivacyMargin(int privacyMargin) {
            config.privacyMargin = privacyMargin;
            return this;
        }

        public Builder setPrivacyTextSizeDp(int privacyTextSizeDp) {
            config.privacyTextSizeDp = privacyTextSizeDp;
            return this;
        }

        public Builder setPrivacyOffsetY_B(int privacyOffsetYBottom) {
            config.privacyOffsetYBottom = privacyOffsetYBottom;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
