// Stand-in for the sing-box engine's Java binding (org.novabox.libbox): the engine's paths and logging settings, given to Libbox.setup.
package org.novabox.libbox;

/**
 * Only workingPath is read here, to place box.log; the other settings are stored and ignored.
 */
public class SetupOptions {
    public String basePath;
    public String workingPath;
    public String tempPath;
    public boolean fixAndroidStack;
    public boolean debug;
    public long logMaxLines;
    public String appVersion;
    public String appMarketingVersion;

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setWorkingPath(String workingPath) {
        this.workingPath = workingPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public void setFixAndroidStack(boolean fixAndroidStack) {
        this.fixAndroidStack = fixAndroidStack;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLogMaxLines(long logMaxLines) {
        this.logMaxLines = logMaxLines;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppMarketingVersion(String appMarketingVersion) {
        this.appMarketingVersion = appMarketingVersion;
    }
}
