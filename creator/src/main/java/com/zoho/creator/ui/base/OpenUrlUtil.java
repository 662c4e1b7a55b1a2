/*
 * Opens one URL for an activity or fragment. openUrl returns NOT_FOUND for a blank string and uses
 * NEW_WINDOW when no window type is given. It takes the open URL interceptor from the fragment,
 * else from the activity, else an empty AbstractOpenURLInterceptor subclass. The screen's details
 * are wrapped in an OpenUrlClientHelper, and a DefaultOpenUrlHandler parses and handles the URL.
 * The returned status depends only on the window type. The nested BaseUrlInfo subclasses hold the
 * parsed forms of a URL, and OpenUrlInfo resolves the application that the URL names.
 */
package com.zoho.creator.ui.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCEnvironment;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.openurl.AbstractOpenURLInterceptor;
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptor;
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptorProvider;

import java.util.List;
import java.util.Map;

/**
 * Opens a URL given by a script, button or link: the URL is parsed ({@link DefaultOpenUrlParser})
 * and handled ({@link DefaultOpenUrlHandler}) for the screen that asked, through that screen's
 * open URL interceptor.
 */
public class OpenUrlUtil {

    /**
     * This is the single shared instance; the constructor below is private, so no other instance
     * can be made.
     */
    public static final OpenUrlUtil INSTANCE = new OpenUrlUtil();

    private OpenUrlUtil() {
    }

    /** What the screen that opens a URL adds: download feedback and what to do when it fails. */
    public interface Callback {
        /**
         * The download callback that the handler can use for images that an open URL fetches.
         */
        ZCBaseUtil.DownloadImageCallback getImageCallback();

        /**
         * Passed to OpenUrlAsyncCallHandling, which calls it when a component look-up starts and
         * when it ends.
         */
        OpenUrlAsyncCallHandling.Callback getAsyncCallback();

        /** True when the screen itself dealt with a URL that could not be opened. */
        boolean handleUnableToOpenUrl();

        void performActionIfUnableToOpenUrl();
    }

    /**
     * The action an OpenUrlInfo asks of a component, kept through setComponentAction.
     */
    public enum ComponentAction {
        EXPORT, REPORT_PDF, REPORT_PRINT, RECORD_SUMMARY
    }

    /**
     * The script actions an OpenUrlInfo can carry, kept through setScriptAction; PAGE_OPEN_URL is
     * one of them.
     */
    public enum ScriptAction {
        PAGE_BACK, PAGE_PARENT_BACK, PAGE_CLOSE, PAGE_PARENT_CLOSE, DIALOG_CLOSE, PAGE_REFRESH,
        PAGE_PARENT_REFRESH, PAGE_RELOAD, PAGE_PARENT_RELOAD, PAGE_OPEN_URL
    }

    /** The screen an open URL is handled for. */
    public static class OpenUrlClientHelper {
        /**
         * All fields are final and set once in the constructor; the class only carries the
         * screen's details to the handler.
         */
        private final AppCompatActivity activity;
        /**
         * This may be null when the URL is opened for an activity alone; openUrl then looks for an
         * interceptor on the activity.
         */
        private final Fragment fragment;
        private final int requestCode;
        private final Callback callback;
        /**
         * openUrl always passes null here.
         */
        private final ZOHOUser zohoUser;
        private final List<ZCOpenUrl> remainingOpenUrlList;
        /**
         * openUrl always passes false for both flags.
         */
        private final boolean isReloadFormAfterPrint;
        private final boolean isPreviousFormIsOfflineCapable;

        public OpenUrlClientHelper(AppCompatActivity activity, Fragment fragment, int requestCode, Callback callback, ZOHOUser zohoUser,
                                   List<ZCOpenUrl> remainingOpenUrlList, boolean isReloadFormAfterPrint, boolean isPreviousFormIsOfflineCapable) {
            this.activity = activity;
            this.fragment = fragment;
            this.requestCode = requestCode;
            this.callback = callback;
            this.zohoUser = zohoUser;
            this.remainingOpenUrlList = remainingOpenUrlList;
            this.isReloadFormAfterPrint = isReloadFormAfterPrint;
            this.isPreviousFormIsOfflineCapable = isPreviousFormIsOfflineCapable;
        }

        public AppCompatActivity getActivity() { return activity; }
        public Fragment getFragment() { return fragment; }
        public int getRequestCode() { return requestCode; }
        public Callback getCallback() { return callback; }
        public ZOHOUser getZohoUser() { return zohoUser; }
        /** The open URLs still to run after this one, or null. */
        public List<ZCOpenUrl> getRemainingOpenUrlList() { return remainingOpenUrlList; }
        public boolean isReloadFormAfterPrint() { return isReloadFormAfterPrint; }
        public boolean isPreviousFormIsOfflineCapable() { return isPreviousFormIsOfflineCapable; }
    }

    /** A parsed open URL. */
    public abstract static class BaseUrlInfo {
        private final String openUrlString;
        /**
         * The window type has a setter, so it can change after parsing, while the URL string stays
         * fixed.
         */
        private ZCOpenUrl.WindowType windowType;

        protected BaseUrlInfo(String openUrlString, ZCOpenUrl.WindowType windowType) {
            this.openUrlString = openUrlString;
            this.windowType = windowType;
        }

        public String getOpenUrlString() { return openUrlString; }
        public ZCOpenUrl.WindowType getWindowType() { return windowType; }
        public void setWindowType(ZCOpenUrl.WindowType windowType) { this.windowType = windowType; }
    }

    /** A URL of the creator app itself: a script action, an application, a component or an export. */
    public static class OpenUrlInfo extends BaseUrlInfo {
        private ScriptAction scriptAction;
        private String scriptActionURL;
        private String appOwnerName;
        private String appLinkName;
        /**
         * A URL that names no environment counts as production.
         */
        private ZCEnvironment environment = ZCEnvironment.PRODUCTION;
        private String componentLinkName;
        /**
         * The component type stays UNKNOWN until a parsed value is set.
         */
        private ZCComponentType componentType = ZCComponentType.UNKNOWN;
        private ComponentAction componentAction;
        private String queryString;
        private String fileName;
        private String pdfOrientation;
        private String pdfSize;
        private String exportAction;
        private boolean isRecordEditUrl;
        private boolean isSectionUrl;
        private ZCHtmlTag htmlTag;
        private String zcNextUrlInfo;

        public OpenUrlInfo(String openUrlString, ZCOpenUrl.WindowType windowType) {
            super(openUrlString, windowType);
        }

        public ScriptAction getScriptAction() { return scriptAction; }
        public void setScriptAction(ScriptAction scriptAction) { this.scriptAction = scriptAction; }
        public String getScriptActionURL() { return scriptActionURL; }
        public void setScriptActionURL(String scriptActionURL) { this.scriptActionURL = scriptActionURL; }
        public String getAppOwnerName() { return appOwnerName; }
        public void setAppOwnerName(String appOwnerName) { this.appOwnerName = appOwnerName; }
        public String getAppLinkName() { return appLinkName; }
        public void setAppLinkName(String appLinkName) { this.appLinkName = appLinkName; }
        public ZCEnvironment getEnvironment() { return environment; }
        public void setEnvironment(ZCEnvironment environment) { this.environment = environment; }
        public String getComponentLinkName() { return componentLinkName; }
        public void setComponentLinkName(String componentLinkName) { this.componentLinkName = componentLinkName; }
        public ZCComponentType getComponentType() { return componentType; }
        public void setComponentType(ZCComponentType componentType) { this.componentType = componentType; }
        public ComponentAction getComponentAction() { return componentAction; }
        public void setComponentAction(ComponentAction componentAction) { this.componentAction = componentAction; }
        public String getQueryString() { return queryString; }
        public void setQueryString(String queryString) { this.queryString = queryString; }
        public String getFileName() { return fileName; }
        public void setFileName(String fileName) { this.fileName = fileName; }
        public String getPdfOrientation() { return pdfOrientation; }
        public void setPdfOrientation(String pdfOrientation) { this.pdfOrientation = pdfOrientation; }
        public String getPdfSize() { return pdfSize; }
        public void setPdfSize(String pdfSize) { this.pdfSize = pdfSize; }
        public String getExportAction() { return exportAction; }
        public void setExportAction(String exportAction) { this.exportAction = exportAction; }
        public boolean isRecordEditUrl() { return isRecordEditUrl; }
        public void setRecordEditUrl(boolean recordEditUrl) { isRecordEditUrl = recordEditUrl; }
        public boolean isSectionUrl() { return isSectionUrl; }
        public void setSectionUrl(boolean sectionUrl) { isSectionUrl = sectionUrl; }
        public ZCHtmlTag getHtmlTag() { return htmlTag; }
        public void setHtmlTag(ZCHtmlTag htmlTag) { this.htmlTag = htmlTag; }
        public String getZcNextUrlInfo() { return zcNextUrlInfo; }
        public void setZcNextUrlInfo(String zcNextUrlInfo) { this.zcNextUrlInfo = zcNextUrlInfo; }

        /** The application the URL names, in the URL's environment. */
        public ZCApplication getZcApp() {
            // The current application is reused only when the owner, the link name and the
            // environment all match. Because equals is called on the current application's values,
            // a null owner or link name in the URL never matches.
            ZCApplication current = ZOHOCreator.INSTANCE.getCurrentApplication();
            if (current != null && current.getAppOwner().equals(appOwnerName) && current.getAppLinkName().equals(appLinkName)
                    && current.getCurrentEnvironment() == environment) {
                return current;
            }
            // A new application object is built from the URL's owner and link name and placed in
            // the URL's environment. It is not the current application and is not made current
            // here.
            ZCApplication application = new ZCApplication(appOwnerName, appLinkName, appLinkName, false, null);
            application.setCurrentEnvironment(environment);
            return application;
        }
    }

    /** An image on the creator server, downloaded through the app's own token. */
    public static class MobileImageDownloadUrl extends BaseUrlInfo {
        public MobileImageDownloadUrl(String openUrlString, ZCOpenUrl.WindowType windowType) {
            super(openUrlString, windowType);
        }
    }

    /** An image on the export server, downloaded to the device. */
    public static class ImageDownloadUrl extends BaseUrlInfo {
        private final String fileName;
        private final Map<String, String> headers;

        public ImageDownloadUrl(String openUrlString, ZCOpenUrl.WindowType windowType, String fileName, Map<String, String> headers) {
            super(openUrlString, windowType);
            this.fileName = fileName;
            this.headers = headers;
        }

        public String getFileName() { return fileName; }
        public Map<String, String> getHeaders() { return headers; }
    }

    /** Any other URL: it goes to an app, a browser tab or a web view. */
    public static class UnHandledUrl extends BaseUrlInfo {
        public UnHandledUrl(String openUrlString, ZCOpenUrl.WindowType windowType) {
            super(openUrlString, windowType);
        }
    }

    /** "" in production, "/environment/development" or "/environment/stage" otherwise. */
    public String getEnvironmentAdditionString(ZCEnvironment environment) {
        // A null environment is treated as production.
        if (environment == null || environment == ZCEnvironment.PRODUCTION) {
            return "";
        }
        // The enum name is lowercased; for example, DEVELOPMENT gives "/environment/development".
        return "/environment/" + environment.name().toLowerCase();
    }

    /**
     * Opens [openUrlStr] for the given screen. [requestCode] is the code that screens opened from
     * here return their result with; [remainingOpenUrls] are the URLs to run after this one.
     */
    public OpenUrlActionResult openUrl(AppCompatActivity activity, Fragment fragment, String openUrlStr, ZCOpenUrl.WindowType windowType,
                                       String windowName, List<ZCOpenUrl> remainingOpenUrls, int requestCode, ZCHtmlTag htmlTag,
                                       Callback callback) {
        // A null, empty or whitespace-only string stops here, before any interceptor or handler is
        // created.
        if (openUrlStr == null || openUrlStr.trim().isEmpty()) {
            return new OpenUrlActionResult(OpenUrlActionResult.Status.NOT_FOUND);
        }
        // A missing window type is opened as NEW_WINDOW.
        ZCOpenUrl.WindowType type = windowType == null ? ZCOpenUrl.WindowType.NEW_WINDOW : windowType;
        OpenUrlInterceptor interceptor = null;
        // The fragment's interceptor is preferred over the activity's; a null fragment fails this
        // check and the activity is tried.
        if (fragment instanceof OpenUrlInterceptorProvider) {
            interceptor = ((OpenUrlInterceptorProvider) fragment).getOpenUrlInterceptor();
        } else if (activity instanceof OpenUrlInterceptorProvider) {
            interceptor = ((OpenUrlInterceptorProvider) activity).getOpenUrlInterceptor();
        }
        if (interceptor == null) {
            // This anonymous subclass overrides nothing, so the behaviour of
            // AbstractOpenURLInterceptor is used as it is.
            interceptor = new AbstractOpenURLInterceptor(activity, fragment) {
            };
        }
        // The helper is built with no user and with both flags false.
        OpenUrlClientHelper helper = new OpenUrlClientHelper(activity, fragment, requestCode, callback, null, remainingOpenUrls, false, false);
        // The handler is bound to the application that is current at the time of the call, which
        // may be null.
        DefaultOpenUrlHandler handler = new DefaultOpenUrlHandler(ZOHOCreator.INSTANCE.getCurrentApplication(), helper, interceptor, htmlTag);
        // The string is trimmed, so spaces around the URL do not reach the parser.
        handler.parse(new ZCOpenUrl(openUrlStr.trim(), type, windowName));
        // The status reflects only the window type and not whether the parse succeeded: IFRAME
        // gives URLS_EXECUTED_IN_IFRAME, and every other type gives EXECUTED.
        if (type == ZCOpenUrl.WindowType.IFRAME) {
            return new OpenUrlActionResult(OpenUrlActionResult.Status.URLS_EXECUTED_IN_IFRAME);
        }
        return new OpenUrlActionResult(OpenUrlActionResult.Status.EXECUTED);
    }
}
