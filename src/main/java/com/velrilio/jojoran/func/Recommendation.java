/*
 * Plain holder for a recommended app's name, icon URL and package.
 */
package com.velrilio.jojoran.func;

/**
 * One app of the drawer's "Recommended" submenu.
 */
public class Recommendation {
    public String appName;
    public String appIcon;
    public String appPackage;
}
