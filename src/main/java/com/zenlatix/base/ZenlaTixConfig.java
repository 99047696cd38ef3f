package com.zenlatix.base;

/**
 * The init JSON, read with gson. itemResult is the item list JSON in Base64.
 */
public class ZenlaTixConfig {
    public String gameName;
    public boolean debug;
    public String adUrl;
    public String androidRychannel;
    public String adtag;
    public String dataUpdateProject;
    public String dataUpdateHost;
    public String dataUpdateUrl;
    public String gameUrl;
    public String itemResult;
}
